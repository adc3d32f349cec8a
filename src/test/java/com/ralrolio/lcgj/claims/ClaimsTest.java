/*
 * Robolectric tests that drive the claim screens against the local server. Each test builds a
 * Claimant, signs in with a bound card and reaches a photo screen, either through the fill tab or
 * by starting the screen directly. It then feeds the screen a picture, submits through submit(),
 * and checks what the server kept, by fetching its list page or by reading its store. The field
 * holds one driver per test, and tearDown stops that driver's server.
 */
package com.ralrolio.lcgj.claims;

import static com.ralrolio.lcgj.claims.Claimant.dialogText;
import static com.ralrolio.lcgj.claims.Claimant.get;
import static com.ralrolio.lcgj.claims.Claimant.image;
import static com.ralrolio.lcgj.claims.Claimant.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.server.Store;
import com.ralrolio.lcgj.view.ca.FillBrowserActivity;
import com.ralrolio.lcgj.view.ca.FillEditActivity;
import com.ralrolio.lcgj.view.ca.FillExampleActivity;
import com.ralrolio.lcgj.view.ca.FillListActivity;
import com.ralrolio.lcgj.view.mu.MuFillEditActivity;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Start a claim from the fill tab, photograph the boarding pass, submit (CA, MU), list the claims. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {
    private Claimant c;

    @After
    public void tearDown() {
        c.app.stop();
    }

    /** The edit screen: remark, submit (the picture's code when the airline asks), the "submitted" prompt confirmed. */
    private void submit(String remark) throws Exception {
        // The remark goes in before submit is tapped. The wait accepts either a captcha dialog or
        // the success prompt, because the airline may ask for a picture code; the camera test
        // turns this on through the store's captcha flag.
        c.type(R.id.beizu, remark);
        c.tap(R.id.submit);
        assertTrue(c.app.runUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog
                || dialogText().equals(string(R.string.submit_succeed))));
        if (ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog) {
            Dialog asked = ShadowDialog.getLatestDialog();
            // The dialog keeps the captcha cookie in a private field, and the server's store maps
            // that cookie to the code in the picture, so the test can type the right answer.
            String cookie = (String) Claimant.field(VerificationCodeDialog.class, asked, "resultCookie");
            ((EditText) asked.findViewById(R.id.verification_code)).setText(c.app.server.getStore().captchaCode(cookie));
            asked.findViewById(R.id.confirm).performClick();
            assertTrue(c.app.runUntil(3000, () -> dialogText().equals(string(R.string.submit_succeed))));
        }
        // Confirms the success prompt, then dismisses it so that no later getLatestDialog() or
        // dialogText() check finds it still open.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        c.app.run(300);
    }

    @Test
    public void fillTab_offersToBindAMissingCard_thenAnAlbumPhotoClaimIsStoredAndListed() throws Exception {
        c = new Claimant();
        // Binds a card for airline id 3 only, so the fill tab treats the other airline's row as
        // unbound.
        JSONObject card = c.withCard("13900000101", "3", "001234567890", "ca123456");
        c.tab(R.id.home_tab_fill);
        ListView airlines = (ListView) c.app.top().findViewById(R.id.listview);
        c.row(airlines, 1); // MU: no card bound
        // The prompt is the not-bound string formatted with that airline's display name; its
        // second button leads to the card-binding screen.
        assertEquals(String.format(string(R.string.not_bound_aviation), "东方航空"), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        c.app.run(300);
        assertEquals("AddAirCardActivity", c.app.reached.get(c.app.reached.size() - 1));
        // Finishing the binding screen goes back to the fill tab, whose list is still held in
        // airlines, so the bound airline's row can be tapped next.
        c.app.top().finish();
        c.row(airlines, 2); // CA
        assertTrue(c.app.runUntil(3000, () -> c.app.top() instanceof FillExampleActivity));

        // the promotion banner from airticket/010 opens its page, whose script bridge knows the user
        assertTrue(c.app.runUntil(3000, () -> c.app.text(R.id.activity_name).getText().length() > 0));
        // The banner text has loaded by now, so the tap opens the browser page. Its getUserinfo
        // joins the account type and aid with a comma.
        c.tap(R.id.fill_activity_layout);
        FillBrowserActivity page = (FillBrowserActivity) c.app.top();
        assertEquals("1,13900000101", page.getUserinfo());
        c.app.run(300);
        // Calls the page's share bridge as its script would, with empty extension, url and image;
        // a showing share dialog is the expected result.
        c.app.bridge(() -> page.share("{\"title\":\"补登\",\"extension\":\"\",\"url\":\"\",\"img\":\"\"}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.linksLeaveOnlyForOtherHosts(page.findViewById(R.id.webview));
        c.app.recreatedKeepsTheLinkedPage(page.findViewById(R.id.webview));
        c.app.top().finish();
        c.app.run(300);

        // A 320 x 200 album picture is refused with a toast, and the example screen stays. The 480
        // x 320 default from image() then passes through to the edit screen.
        c.tap(R.id.album_selection);
        c.answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(image("small.jpg", 320, 200))));
        assertEquals("图片处理错误,请重试", ShadowToast.getTextOfLatestToast()); // under the picker's 320 x 320
        assertTrue(c.app.top() instanceof FillExampleActivity);
        File album = image("album.jpg");
        c.tap(R.id.album_selection);
        c.answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(album)));
        assertTrue(c.app.top() instanceof FillEditActivity);
        submit("CA1301 北京-上海");
        assertEquals("HomeFragmentActivity", c.app.top().getClass().getSimpleName());
        // The server's claim list page for this card (type=2, airline 3, the card's number), read
        // as plain HTML.
        String list = get(c.app.server.getUrl() + "/airticket/005.lcgj?type=2&airId=3&airNo=" + card.getString("airNo"));
        assertTrue(list, list.contains("CA1301 北京-上海"));
        // The greedy regex keeps the last href in the page, the stored photo's address. Fetching
        // it must return the album file's exact bytes, so the upload reached the server unchanged.
        assertArrayEquals(Files.readAllBytes(album.toPath()), Claimant.fetch(list.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"), null));
    }

    @Test
    public void claimListPage_cameraClaim_refreshesTheList() throws Exception {
        c = new Claimant();
        // The card as accountAirCompany/008 lists it, turned into the bean that FillListActivity
        // takes in its card extra.
        ProtocolCard card = c.withCard("13900000102", "3", "001234567890", "ca123456").toJavaObject(ProtocolCard.class);
        // the card screen's claim menu opens the list (airId, airNo, card)
        c.app.start(new Intent(RuntimeEnvironment.getApplication(), FillListActivity.class)
                .putExtra("airId", "3").putExtra("airNo", card.getAirNo()).putExtra("card", card));
        WebView list = (WebView) c.app.top().findViewById(R.id.webview);
        c.app.run(300);
        // The list page the web view first loaded, fetched again directly, shows the empty state,
        // since no claim exists yet.
        assertTrue(get(shadowOf(list).getLastLoadedUrl()).contains("暂无补登记录"));
        c.app.bridge(() -> ((FillListActivity) c.app.top()).showToast("暂无补登记录"));
        assertEquals("暂无补登记录", ShadowToast.getTextOfLatestToast());
        // Blanking the view means the later getLastLoadedUrl check can only pass if the screen
        // reloads the list after the submit.
        list.loadUrl("about:blank");
        c.tap(R.id.btn_right_img);
        c.tap(R.id.photograph);
        // The camera request names an output file. Writing a JPEG there before answering gives the
        // screen a photo to read, since the camera's answer carries no data.
        Uri out = shadowOf(c.app.top()).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(out.getPath());
        c.answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        assertTrue(c.app.top() instanceof FillEditActivity);
        c.app.server.getStore().captcha = true; // CA's member system asks for a picture's code
        submit("camera");
        assertTrue(c.app.top() instanceof FillListActivity); // reloaded on FillSubmittedEvent
        // After the reload, the list page contains the remark of the claim just submitted.
        assertTrue(shadowOf(list).getLastLoadedUrl().contains("/airticket/005.lcgj?"));
        assertTrue(get(shadowOf(list).getLastLoadedUrl()).contains("camera"));
    }

    @Test
    public void muClaim_carriesDocumentTypeAndNumber_missingOrBadOnesGetTheScreensMessage() throws Exception {
        c = new Claimant();
        // Airline id 2 with its own card. The example screen for this airline leads to
        // MuFillEditActivity rather than FillEditActivity.
        ProtocolCard card = c.withCard("13900000103", "2", "6100000001", "mu123456").toJavaObject(ProtocolCard.class);
        // as the fill tab starts it: airIcon, airName, airId, cardList
        c.app.start(new Intent(RuntimeEnvironment.getApplication(), FillExampleActivity.class).putExtra("airId", "2")
                .putExtra("cardList", new ArrayList<>(Collections.singletonList(card))));
        c.tap(R.id.album_selection);
        c.answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(image("mu.jpg"))));
        assertTrue(c.app.top() instanceof MuFillEditActivity);
        // Submit checks the document type first, then the number, then the ID number's validity,
        // and refuses each with a toast. Each following step fixes one field and tries again.
        c.tap(R.id.submit);
        assertEquals(string(R.string.select_the_type_of_document), ShadowToast.getTextOfLatestToast());
        c.tap(R.id.certificate_type);
        // With null, row() uses the list of the latest choice dialog; its first row is the ID
        // card.
        c.row(null, 0); // ID card
        c.tap(R.id.submit);
        assertEquals(string(R.string.input_licenseNo), ShadowToast.getTextOfLatestToast());
        c.type(R.id.certificate_no, "110101199013071234");
        c.tap(R.id.submit);
        // The screen's ID check refuses this number; the number typed next passes it.
        assertEquals(string(R.string.please_input_correct_id_card), ShadowToast.getTextOfLatestToast());
        c.type(R.id.certificate_no, "11010519491231002X");
        submit("MU5101");
        // The server's store keeps submitted claims in a private list; index 0 is the only claim
        // this test made.
        JSONObject kept = ((List<JSONObject>) Claimant.field(Store.class, c.app.server.getStore(), "claims")).get(0);
        // The ID-card choice is stored as the IDCRD license type, beside the typed number and the
        // remark.
        assertEquals("MU5101 IDCRD 11010519491231002X", kept.getString("remark") + " " + kept.getString("licenseType")
                + " " + kept.getString("licenseNo"));
        // The stored photo name resolves under /upload/ to a non-empty file.
        assertTrue(Claimant.fetch(c.app.server.getUrl() + "/upload/" + kept.getString("photo"), null).length > 0);
    }
}
