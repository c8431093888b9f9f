/*
 * Exercises the gift pack list that SDKLoginActivity opens with the isLibao extra: its first page,
 * loading more at the end of the list, and claiming from a row and from the detail dialog. setUp
 * seeds twelve packs on host.server and logs player01 in before opening the list. Rows are built
 * straight from the adapter. Outcomes are read from the views, the system clipboard, and the
 * server's Pack objects, whose residue and codes a claim changes.
 */
package com.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import com.example.game.GameActivity;
import com.game.sdk.SdkHost;
import com.game.sdk.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Job 12: the gift pack list, its paging, claiming, and the pack's detail. */
@RunWith(RobolectricTestRunner.class)
public class LibaoTest {
    private SdkHost host;
    private SDKLoginActivity screen;
    private ListView list;
    private SdkServer.Pack first;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        GameActivity game = host.startGame();
        host.server.addAccount("player01", "secret1", "elsewhere");
        // Twelve packs in all. The first has 50 of 100 left, pack 2 has none left (its row reads
        // 已完), and the rest have 10 of 10. At 10 a page that gives one full page and a second page
        // of two.
        first = host.server.addPack("新手礼包", 100, 50, "金币x100", "[进入游戏,打开邮箱]");
        for (int i = 2; i <= 11; i++) {
            host.server.addPack("礼包" + i, 10, i == 2 ? 0 : 10, "内容" + i, "[领取]");
        }
        host.server.addPack("礼包12", 10, 10, "内容12", "[领取]");
        host.login(game, "player01", "secret1");
        openTheList();
    }

    /** As the float menu opens it. */
    private void openTheList() {
        screen = Robolectric.buildActivity(SDKLoginActivity.class,
                new Intent(host.app, SDKLoginActivity.class).putExtra("isLibao", true)).setup().get();
        list = SdkHost.view(screen, "libao_listiew");
        SdkHost.await(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static <V extends View> V in(View parent, String name) {
        return parent.findViewById(parent.getResources().getIdentifier(name, "id", parent.getContext().getPackageName()));
    }

    private String clipboard() {
        return ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * Instead of a real scroll, the selection moves to the last row and AbsListView's private
     * scroll listener is called directly with SCROLL_STATE_IDLE, as when a scroll stops. This
     * relies on the field name mOnScrollListener in the Android classes the tests run on.
     */
    private void scrollToTheEnd() throws Exception {
        list.setSelection(list.getCount() - 1);
        SdkHost.idleFor(100);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void theListShowsTenAndTheNextPageWhenScrolledToTheEnd() throws Exception {
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(1, host.server.requestsTo("getNewGiftList.php").get(0).getInt("d"));
        scrollToTheEnd();
        SdkHost.await(() -> list.getAdapter().getCount() == 12);
        assertEquals(2, host.server.requestsTo("getNewGiftList.php").get(1).getInt("d"));
        scrollToTheEnd();
        // A third page starts at index 20, past all twelve packs, so the server answers 暂无礼包 with
        // code 0 and the count must stay 12.
        SdkHost.await(() -> host.server.requestsTo("getNewGiftList.php").size() == 3);
        SdkHost.settle();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void claimingCopiesTheCodeAndTheButtonTellsEachState() {
        View row = row(0);
        assertEquals("剩余 (50)", ((TextView) in(row, "tv_libao_residue")).getText().toString());
        // With a total of 100, the residue 50 and its percentage are the same number, so this
        // check cannot tell which one the bar shows.
        assertEquals(50, ((ProgressBar) in(row, "libao_progressBar")).getProgress());
        Button claim = in(row, "btn_get_libao");
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        SdkHost.await(() -> "已领".contentEquals(claim.getText()));
        assertEquals(first.codes.get("player01"), clipboard());
        // A claim is getNewGiftInfo.php with e = 2. The server makes a code, stores it under
        // player01 and lowers residue from 50 to 49.
        assertEquals(49, first.residue);
        assertEquals("已领", ((Button) in(row(0), "btn_get_libao")).getText().toString());

        assertEquals("已完", ((Button) in(row(1), "btn_get_libao")).getText().toString());
    }

    @Test
    public void aRecycledRowsButtonClaimsNothingForTheRowItShowedBefore() {
        // Row 0's view is rebound to pack 2. Clicking its finished button must not claim the first
        // pack that view showed before.
        View recycled = list.getAdapter().getView(1, row(0), list);
        Button finished = in(recycled, "btn_get_libao");
        assertEquals("已完", finished.getText().toString());
        finished.performClick();
        SdkHost.settle();
        assertEquals(50, first.residue);
        assertTrue(first.codes.isEmpty());
    }

    @Test
    public void aPackAlreadyHeldShowsAsClaimed() {
        // The server sends a held code as the pack's sequence, which the reopened list shows as
        // claimed.
        first.codes.put("player01", "HELD-CODE");
        openTheList();
        assertEquals("已领", ((Button) in(row(0), "btn_get_libao")).getText().toString());
    }

    @Test
    public void aRowOpensTheDetailWhereThePackIsClaimedThenCopied() {
        row(0).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof LibaoDeatilDialog);
        TextView title = SdkHost.view(detail, "libao_detail_game_title");
        SdkHost.await(() -> "新手礼包".contentEquals(title.getText()));
        assertEquals("剩余 (50)", ((TextView) SdkHost.view(detail, "libao_detail_residue")).getText().toString());
        assertEquals(50, ((ProgressBar) SdkHost.view(detail, "libao_detail_game_progress")).getProgress());
        assertEquals(first.duration, ((TextView) SdkHost.view(detail, "libao_detail_duration")).getText().toString());
        assertEquals("金币x100", ((TextView) SdkHost.view(detail, "libao_detail_intro")).getText().toString());
        ListAdapter guide = ((ListView) SdkHost.view(detail, "libao_detail_guide")).getAdapter();
        assertEquals(2, guide.getCount());
        View step = guide.getView(1, null, null);
        assertEquals("2", ((TextView) in(step, "item_libao_guide_num")).getText().toString());
        assertEquals("打开邮箱", ((TextView) in(step, "item_libao_guide_title")).getText().toString());

        Button get = SdkHost.view(detail, "btn_libao_detail_get");
        assertEquals("领取", get.getText().toString());
        get.performClick();
        SdkHost.await(() -> "复制".contentEquals(get.getText()));
        String code = first.codes.get("player01");
        assertEquals(code, clipboard());
        assertEquals(code, ((TextView) SdkHost.view(detail, "tv_libao_detail_sequence")).getText().toString());
        assertEquals("剩余 (49)", ((TextView) SdkHost.view(detail, "libao_detail_residue")).getText().toString());
    }
}
