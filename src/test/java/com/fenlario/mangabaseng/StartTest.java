package com.fenlario.mangabaseng;

import org.junit.Test;

import apphost.AppHost;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {
    @Test
    public void signedInUserSeesTheLatestManga() {
        MainActivity main = signIn();
        android.widget.AbsListView list = main.findViewById(R.id.list_view);
        AppHost.settle(() -> list.getCount() > 0);
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Moonlit Bakery"));
    }
}
