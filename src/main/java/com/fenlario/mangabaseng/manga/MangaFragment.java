/*
 * Shows one manga's details and chapter list, and queues chapters for download one at a time or as
 * a batch. The manga starts as an empty placeholder, and loadMore calls the manga endpoint while
 * it stays empty. The response replaces the placeholder, fills the header through populateDetails
 * and goes through onDataLoaded. The JSONArray overload fills the adapter and the batch spinners
 * from manga.chapters. Favoriting is toggled through a separate request that also subscribes to or
 * unsubscribes from a messaging topic named by the manga id. The id and the whole manga are saved
 * to the instance state, so when a restored manga is not empty, loadMore rebinds it without a
 * fetch.
 */
package com.fenlario.mangabaseng.manga;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlario.mangabaseng.R;
import com.fenlario.mangabaseng.adapters.ChapterItemAdapter;
import com.fenlario.mangabaseng.adapters.SimpleGridAdapter;
import com.fenlario.mangabaseng.data.Chapter;
import com.fenlario.mangabaseng.data.Manga;
import com.fenlario.mangabaseng.general.ActionReceiver;
import com.fenlario.mangabaseng.general.AdHelper;
import com.fenlario.mangabaseng.general.ApiRequest;
import com.fenlario.mangabaseng.general.AppUtils;
import com.fenlario.mangabaseng.general.BackStackManager;
import com.fenlario.mangabaseng.general.BaseListFragment;
import com.fenlario.mangabaseng.general.DialogHelper;
import com.fenlario.mangabaseng.general.ExpandableHeightGridView;
import com.fenlario.mangabaseng.general.FileDownloader;
import com.fenlario.mangabaseng.general.QueueManager;
import com.fenlario.mangabaseng.search.GenreMangaFragment;
import com.fenlario.mangabaseng.user.UserSession;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MangaFragment extends BaseListFragment<Chapter> {
    /**
     * Id passed to show. The requests, the favorited-by screen and the broadcast filter use it,
     * while the topic subscription and the comments screen use manga.id from the loaded data.
     */
    private String mangaId;
    /**
     * Starts as a placeholder built from null. loadMore fetches while manga.isEmpty().
     */
    public Manga manga = new Manga(null);

    private ApiRequest mangaRequest, favoriteRequest;

    private ImageView favoritesIcon;
    private TextView favoritesCountView;

    /**
     * Dialog for choosing a chapter range. Its content view and both spinners are replaced each
     * time setupBatchDialog runs.
     */
    private Dialog batchDialog;
    private View batchView;
    private Spinner batchFromSpinner, batchToSpinner;

    /**
     * Static, so the count in maybeShowAd is shared by every MangaFragment and carries over from
     * one manga screen to the next.
     */
    private static int adCounter;
    private QueueManager downloadQueue;

    /**
     * Per instance: the interstitial in onViewCreated shows only once even if the view is created
     * again, and cautionShown likewise limits the caution dialog to once.
     */
    private boolean adShown = false;
    private boolean cautionShown = false;
    /**
     * Broadcast actions that the receiver built in initViews listens for.
     */
    private String[] actions = new String[]{"download_started", "release_chapter_item"};

    public static void show(BackStackManager manager, String mangaId) {
        MangaFragment fragment = new MangaFragment();
        fragment.mangaId = mangaId;
        manager.replaceContent(fragment);
    }

    /**
     * The response's favorite flag decides the new state. A missing flag reads as false, which
     * unsubscribes the topic and shows the outline icon. The count text is taken from the response
     * as is.
     */
    private void onFavoriteResponse(JSONObject response) {
        String message;
        int iconId;

        favoritesCountView.setText(response.optString("count"));

        if (!response.optBoolean("favorite", false)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(manga.id);
            message = getString(R.string.favorite_fail);
            iconId = R.drawable.ic_favorite;
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(manga.id);
            message = getString(R.string.favorite_success);
            iconId = R.drawable.ic_favorited;
        }

        favoritesIcon.setImageResource(iconId);
        AppUtils.showToast(context, message, Toast.LENGTH_SHORT);
    }

    private void populateDetails() {
        // There is nothing to bind while manga is still the placeholder. An exception in any step
        // below is caught and ends binding without a message, so the later steps do not run.
        if (manga.isEmpty())
            return;
        try {
            showContent();
            loadCovers();
            bindTextFields();
            bindFavorites();

            TextView chaptersView = (TextView) rootView.findViewById(R.id.chapters_count);
            chaptersView.setText(manga.chapters_count);

            TextView commentsView = (TextView) rootView.findViewById(R.id.comments_count);
            commentsView.setText(manga.comments_count);

            ExpandableHeightGridView genresView = (ExpandableHeightGridView) rootView.findViewById(R.id.genresList);
            genresView.setAdapter(new SimpleGridAdapter(context, manga.genres, R.layout.list_item_genre));
            genresView.setExpanded(true);
            genresView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    GenreMangaFragment.showForGenre(backStack, manga.genresId[position], manga.genres[position]);
                }
            });

            final View more = rootView.findViewById(R.id.more);
            final View less = rootView.findViewById(R.id.less);
            // Each tap on the header swaps the more and less views: whichever one is visible is
            // hidden and the other is shown.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View first, second;
                    if (less.getVisibility() == View.VISIBLE) {
                        first = less;
                        second = more;
                    } else {
                        first = more;
                        second = less;
                    }

                    first.setVisibility(View.GONE);
                    second.setVisibility(View.VISIBLE);
                }
            });

            View commentsTab = rootView.findViewById(R.id.comments_tab);
            commentsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommentsFragment.show(backStack, manga.id);
                }
            });

            // Called on every populateDetails, so the spinner fields point at a freshly inflated
            // layout each time. populateBatchSpinners must run afterwards to fill them.
            setupBatchDialog();
        } catch (Exception ignored) {
        }
    }

    private void setupBatchDialog() {
        batchView = layoutInflater.inflate(R.layout.fragment_manga_batch, null);
        batchFromSpinner = (Spinner) batchView.findViewById(R.id.batch_from);
        batchToSpinner = (Spinner) batchView.findViewById(R.id.batch_to);

        View cancelButton = batchView.findViewById(R.id.cancel_batch);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchDialog.dismiss();
            }
        });

        View batchDownload = batchView.findViewById(R.id.download_batch);
        batchDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are spinner positions, not array indices. Position 0 is the prompt entry,
                // so start > 0 requires a real chapter, and end > start rejects a reversed or
                // single-chapter range. Example with 10 chapters, start 2 and end 5:
                // nextBatchCount is 4, and chapters[8], [7], [6] and [5] are queued.
                int start = batchFromSpinner.getSelectedItemPosition();
                int end = batchToSpinner.getSelectedItemPosition();
                int nextBatchCount = end - start + 1;

                if (start > 0 && end > start) {
                    // The dpts string is parsed as a number and must cover the whole batch; the
                    // range above needs at least 4.
                    int downloads = Integer.valueOf(backStack.userStore.dpts);
                    if (downloads >= nextBatchCount) {
                        batchDialog.dismiss();
                        AppUtils.showToast(context, R.string.batch_download_start, Toast.LENGTH_SHORT);
                        // Hidden here and made visible again by the batch_download menu item
                        // before the dialog is reopened.
                        batchView.setVisibility(View.INVISIBLE);

                        while (start <= end) {
                            downloadQueue.enqueueChapter(backStack, manga.chapters[chapterIndex(start)], manga.title);
                            ++start;
                        }

                        AdHelper.showInterstitial(context);
                    } else
                        DialogHelper.showNotEnoughDownloads(context);
                } else
                    AppUtils.showToast(context, R.string.batch_selection_error, Toast.LENGTH_SHORT);
            }
        });

        // batchDialog is created in initViews, so this must run after it. The content is
        // rebuilt each time populateDetails runs.
        batchDialog.setContentView(batchView);
    }

    private void bindTextFields() {
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(manga.title);

        TextView altTitlesView = (TextView) rootView.findViewById(R.id.alt_names);
        altTitlesView.setText(manga.altNames);

        TextView authorsView = (TextView) rootView.findViewById(R.id.authors);
        authorsView.setText(manga.authors);

        TextView storyView = (TextView) rootView.findViewById(R.id.authors2);
        // authors fills two views, once plain and once through the story format string, and
        // summary below likewise fills two views.
        storyView.setText(getString(R.string.story, manga.authors));

        TextView artistsView = (TextView) rootView.findViewById(R.id.artists);
        artistsView.setText(getString(R.string.art, manga.artists));

        TextView summaryView = (TextView) rootView.findViewById(R.id.summary);
        summaryView.setText(manga.summary);

        TextView summaryView2 = (TextView) rootView.findViewById(R.id.summary2);
        summaryView2.setText(manga.summary);

        TextView statusView = (TextView) rootView.findViewById(R.id.status);
        statusView.setText(manga.status);

        TextView typeView = (TextView) rootView.findViewById(R.id.type);
        typeView.setText(manga.type);
    }

    private void loadCovers() {
        ImageView coverView = (ImageView) rootView.findViewById(R.id.cover);

        // Both cover views load the same image, with the default cover as placeholder and as error
        // fallback.
        Picasso.with(context).load(manga.cover).placeholder(R.drawable.cover_default).error(R.drawable.cover_default).fit().centerCrop().into(coverView);

        ImageView coverView2 = (ImageView) rootView.findViewById(R.id.cover2);

        Picasso.with(context).load(manga.cover).placeholder(R.drawable.cover_default).error(R.drawable.cover_default).fit().centerCrop().into(coverView2);

        coverView2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(context, R.style.Theme_CustomDialog)
                        .setMessage(getString(R.string.download_manga_cover, manga.title))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The saved file name is manga.url with .jpeg appended.
                                FileDownloader.create(context).downloadWithConfirm(manga.cover, manga.url + ".jpeg", manga.title + " cover");
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

                // Reports the long click as not consumed.
                return false;
            }
        });
    }

    private void bindFavorites() {
        favoritesIcon = (ImageView) rootView.findViewById(R.id.favorites);
        // Only the favorited icon is set here; otherwise the layout's default image stays.
        if (manga.favorited)
            favoritesIcon.setImageResource(R.drawable.ic_favorited);

        favoritesCountView = (TextView) rootView.findViewById(R.id.favorites_count);
        favoritesCountView.setText(manga.favorites);

        TextView rankView = (TextView) rootView.findViewById(R.id.rank_count);
        rankView.setText(manga.rank);

        TextView viewsView = (TextView) rootView.findViewById(R.id.views_count);
        viewsView.setText(manga.views);

        TextView downloadsView = (TextView) rootView.findViewById(R.id.downloads_count);
        downloadsView.setText(manga.downloads);

        View.OnClickListener clickListener;

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries only manga_id, and onFavoriteResponse applies whatever state
                // the response reports.
                favoriteRequest.execute();
            }
        };

        favoritesIcon.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritedByFragment.show(backStack, mangaId);
            }
        };

        favoritesCountView.setOnClickListener(clickListener);
    }

    private void populateBatchSpinners() {
        // One slot more than the chapter count, for the prompt at position 0. Positions 1 to n
        // list chapters[n-1] down to chapters[0]; with 3 chapters, 1 maps to chapters[2], 2 to [1]
        // and 3 to [0].
        String[] dropdown = new String[manga.chapters.length + 1];
        String[] dropdown2 = new String[dropdown.length];

        dropdown[0] = getString(R.string.batch_start_point);
        dropdown2[0] = getString(R.string.batch_end_point);

        for (int i = 1; i < dropdown.length; ++i) {
            dropdown[i] = manga.chapters[chapterIndex(i)].issue;
            dropdown2[i] = manga.chapters[chapterIndex(i)].issue;
        }

        // The labels are built either way, but the spinners are given adapters only when isReady()
        // holds.
        if (isReady()) {
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, R.layout.list_item_spinner, dropdown);
            spinnerAdapter.setDropDownViewResource(R.layout.list_item_spinner);
            batchFromSpinner.setAdapter(spinnerAdapter);

            spinnerAdapter = new ArrayAdapter<>(context, R.layout.list_item_spinner, dropdown2);
            spinnerAdapter.setDropDownViewResource(R.layout.list_item_spinner);
            batchToSpinner.setAdapter(spinnerAdapter);
        }
    }

    // Shows an ad on every fifth call.
    public static void maybeShowAd(Context context) {
        // The counter runs from 0 to 4. Starting at 0, calls one to four only count up, and the
        // fifth finds 4, resets the counter and shows the ad.
        if (adCounter == 4) {
            adCounter = 0;
            AdHelper.showInterstitial(context);
        } else
            ++adCounter;
    }

    // Spinner positions list the chapters in reverse order of the chapters array.
    private int chapterIndex(int index) {
        // Example with 10 chapters: position 1 gives index 9 and position 10 gives 0. Callers
        // start from position 1, since position 0 would give 10.
        return manga.chapters.length - index;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        layoutRes = R.layout.fragment_manga;
        emptyLayoutId = R.layout.fragment_manga_empty;

        hasOptionsMenu = true;
        menuRes = R.menu.menu_manga;
    }

    @Override
    public void onViewCreated(View root, Bundle state) {
        super.onViewCreated(root, state);

        // The title shows the user's download count from the shared store; the receiver updates it
        // when a download starts.
        toolbar.setTitle(getString(R.string.dpts, backStack.userStore.dpts));

        if (!adShown) {
            AdHelper.showInterstitial(context);
            adShown = true;
        }

        // Inflated with no parent; populateDetails later attaches the more/less toggle to it.
        headerView = layoutInflater.inflate(R.layout.fragment_manga_header_view, null);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        if (manga.chapters.length > 0) {
            int message = R.string.already_queued;
            // The adapter index is position minus one, leaving position 0 for the header row.
            // enqueueChapter returning false means the chapter is already queued. The list is redrawn
            // only on success, to repaint the queued background.
            if (adapter.getItem(position - 1) != null) {
                if (downloadQueue.enqueueChapter(backStack, adapter.getItem(position - 1), manga.title)) {
                    message = R.string.download_added;
                    adapter.notifyDataSetChanged();
                }

                AppUtils.showToast(context, message, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onDataLoaded(JSONArray chaptersData) {
        // Ignores the array argument and fills the list from manga.chapters, already parsed by the
        // manga request, then rebuilds the spinner labels to match.
        adapter.replaceAll(manga.chapters);

        populateBatchSpinners();
    }

    @Override
    protected void onDataLoaded(JSONObject response, String key) {
        super.onDataLoaded(response, key);

        // Checked after the base handling: a manga with no chapters shows the empty state;
        // otherwise the footer is shown when exactly one footer view is attached.
        if (manga.chapters.length == 0)
            showEmptyState();
        else if (((ListView) listView).getFooterViewsCount() == 1)
            showFooter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.recommended)
            AlsoDownloadedByFragment.showForManga(backStack, mangaId);
        else if (id == R.id.other_manga)
            OtherMangaByAuthorsFragment.showForManga(backStack, mangaId);
        else if (id == R.id.batch_download)
            if (!AdHelper.adsEnabled) {
                batchView.setVisibility(View.VISIBLE);
                batchDialog.show();
            } else
                DialogHelper.showBatchUnavailable(context);
        else if (id == R.id.share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared text is the title on one line and, below it, a link formatted from
            // manga.url.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, manga.title + "\n" + getString(R.string.mbng_manga_url, manga.url));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.action_share)));
        }

        // Every item also reaches the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onLocalDataReady() {
        // Runs the same binding as after a fetch, but on the manga already held.
        populateDetails();

        if (manga.chapters.length == 0)
            showEmptyState();

        populateBatchSpinners();
    }

    @Override
    protected void reloadManga() {
        super.reloadManga();

        // After the base reload, the manga is fetched again, which rebinds the details and the
        // chapter list.
        mangaRequest.execute();
    }

    @Override
    protected void loadMore() {
        // A placeholder manga triggers the network fetch. Otherwise the held manga is rebound, and
        // an empty response is passed to onDataLoaded so the base list handling runs without new
        // data.
        if (manga.isEmpty())
            mangaRequest.execute();
        else {
            populateDetails();
            onDataLoaded(new JSONObject(), "");
            populateBatchSpinners();
        }
    }

    @Override
    protected void initViews() {
        receiver = new ActionReceiver(context, actions) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // download_started refreshes the title from the session's current count.
                // release_chapter_item redraws the list only when its manga_id extra matches this
                // screen, so the queued highlights update.
                switch (intent.getAction()) {
                    case "download_started":
                        toolbar.setTitle(getString(R.string.dpts, UserSession.getInstance(MangaFragment.this.context).dpts));
                        break;
                    case "release_chapter_item":
                        if (!intent.getStringExtra("manga_id").equals(mangaId))
                            return;

                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        downloadQueue = QueueManager.getInstance(context);

        adapter = new ChapterItemAdapter(context, new ArrayList<Chapter>()) {
            @Override
            protected void displayListItem(ViewHolder holder, Chapter item, int position) {
                super.displayListItem(holder, item, position);

                holder.bigText.setText(item.issue);

                // Queued chapters get the overlay colour and all others get transparent, so a
                // recycled row never keeps an earlier row's highlight.
                boolean queued = QueueManager.getInstance(getContext()).isQueued(item.rowId);
                holder.bg.setBackgroundColor(AppUtils.getColor(getContext(),
                        queued ? R.color.secondaryColorOverlay : android.R.color.transparent));
            }
        };

        mangaRequest = new ApiRequest(context, "manga") {
            @Override
            public void onResponse(JSONObject response) {
                // A response without a manga object gives new Manga(null), the same argument as
                // the initial placeholder.
                manga = new Manga(response.optJSONObject("manga"));

                // The caution dialog appears at most once per instance and only to users who are
                // not logged in; choosing no goes back.
                if (!cautionShown && !isLoggedIn() && manga.caution) {
                    cautionShown = true;

                    AppUtils.createDialogBuilder(context)
                            .setTitle(R.string.caution_title)
                            .setMessage(getString(R.string.caution_message, manga.title))
                            .setPositiveButton(android.R.string.yes, null)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backStack.onBackPressed();
                                }
                            })
                            .show();
                }

                populateDetails();
                onDataLoaded(response, "");
            }
        }.addParam("manga_id", mangaId);

        favoriteRequest = new ApiRequest(context, "favorite") {
            @Override
            public void onResponse(JSONObject response) {
                onFavoriteResponse(response);
            }
        }.addParam("manga_id", mangaId);

        batchDialog = new Dialog(context);
        AppUtils.styleDialogWindow(batchDialog.getWindow());
    }

    @Override
    protected void restoreState(Bundle state) {
        super.restoreState(state);

        mangaId = state.getString("manga_id");
        // The whole Manga is restored from the serialized copy, so details and chapters come back
        // without a fetch, and loadMore rebinds them when the copy is not empty.
        manga = (Manga) state.getSerializable("manga");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("manga_id", mangaId);
        state.putSerializable("manga", manga);

        super.onSaveInstanceState(state);
    }
}
