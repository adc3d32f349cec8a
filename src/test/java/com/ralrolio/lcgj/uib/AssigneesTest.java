/*
 * Drives the assignee screens through Uib against the server. setUp starts on a list with one row,
 * adds a second assignee through the add form (names, gender, date, credential type and number,
 * and a nationality chosen from a list), and checks that the list grows to two rows. Each test
 * then works on those two rows: one deletes the new row through the long-press menu and the
 * confirm dialog, the other edits the other row's credential and checks that only its child row
 * changes. pick, menu and credential wrap the choice dialog, the popup menu and reading a child
 * row.
 */
package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.alienee.AlieneeAddActivity;
import com.ralrolio.lcgj.ui.alienee.AlieneeEditorActivity;
import com.ralrolio.lcgj.ui.alienee.QueryAlieneeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** List, add, edit and delete assignees. */
@RunWith(RobolectricTestRunner.class)
public class AssigneesTest {
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
        ui.open(QueryAlieneeActivity.class);
        // The list starts with exactly one row, so the count after adding proves the new entry
        // reached the list.
        assertTrue(ui.rows(R.id.query_alienee_listView, 1));
        ui.tap(R.id.query_alienee_add);
        assertTrue(ui.app.top() instanceof AlieneeAddActivity);
        ui.type(R.id.alienee_add_CNLastName, "王");
        ui.type(R.id.alienee_add_CNFirstName, "芳");
        pick(R.id.alienee_add_Gender, 1);
        ui.view(R.id.alienee_add_DateofBirth).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date picker keeps its preset date, and the short run lets the form take
        // the value before the next field.
        ui.app.run(100);
        pick(R.id.alienee_add_CredentialType, 1);
        ui.type(R.id.alienee_add_CredentialNumber, "E7654321");
        ui.tap(R.id.alienee_add_Nationality); // the nations of the app's database
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top().findViewById(R.id.lv_nation) != null
                && ((ListView) ui.view(R.id.lv_nation)).getAdapter() != null));
        ((ListView) ui.view(R.id.lv_nation)).performItemClick(null, 0, 0);
        ui.app.run(300);
        // Row 0 of the nation list is expected to be 中国, and the field shows the chosen nation's
        // name.
        assertEquals("中国", ((TextView) ui.view(R.id.alienee_add_Nationality)).getText().toString());
        ui.tap(R.id.alienee_add_ConfirmAdd);
        assertTrue(ui.toastSays(Uib.str(R.string.toast_add_success)));
        assertTrue(ui.rows(R.id.query_alienee_listView, 2));
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    /**
     * item indexes the choice dialog's entries from 0, so 1 is the second entry.
     */
    private void pick(int field, int item) {
        ui.view(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Long-presses flat row pos of the list and picks a menu entry. */
    private void menu(int pos, int entry) throws InterruptedException {
        ExpandableListView list = ui.view(R.id.query_alienee_listView);
        // The long-click listener is called directly with a null view and with the flat position
        // as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ui.app.run(300);
    }

    private String credential(int group) {
        ExpandableListView list = ui.view(R.id.query_alienee_listView);
        // Builds child 0 of the group as a fresh view and joins its texts through Uib.texts, so
        // the adapter's data is read whether or not the group is expanded.
        return Uib.texts(list.getExpandableListAdapter().getChildView(group, 0, true, null, list));
    }

    @Test
    public void addedAssigneeIsListedWithItsNames_andDeletedAgain() throws Exception {
        // The newly added assignee is listed first, and its credential child shows type and
        // number.
        assertEquals("WANG/FANG | 王芳", ui.row(R.id.query_alienee_listView, 0));
        assertEquals("护照 | E7654321", credential(0));
        menu(0, R.id.alienee_menu_delete);
        ui.dialogClick(R.id.confirm_confirm);
        // After the delete is confirmed, the list is back to its single original row.
        assertTrue(ui.rows(R.id.query_alienee_listView, 1));
        assertEquals("LI/HUA | 李华", ui.row(R.id.query_alienee_listView, 0));
    }

    @Test
    public void editingADocumentUpdatesThatRow_evenBelowAnOpenGroup() throws Exception {
        ((ExpandableListView) ui.view(R.id.query_alienee_listView)).expandGroup(0);
        // With group 0 expanded, its child occupies flat position 1, so the second assignee moves
        // down to flat row 2.
        menu(2, R.id.alienee_menu_edit); // LI HUA, below WANG FANG's open document
        ((ListView) ui.view(R.id.credential_list_Listview)).performItemClick(null, 0, 0);
        // Picking credential row 0 on the edit screen opens the editor for that document.
        ui.app.run(300);
        // The message lists the screens reached, to show where navigation went instead.
        assertTrue(ui.app.reached.toString(), ui.app.top() instanceof AlieneeEditorActivity);
        ui.type(R.id.alienee_editor_CredentialNumber, "110101195803030033");
        ui.tap(R.id.alienee_editor_confirm);
        assertTrue(ui.toastSays(Uib.str(R.string.toast_alieneeModify_success)));
        // Waits for the return to the list and for group 1's child to show the new number. Group
        // 0's child must keep its passport line, which proves the edit reached the right row.
        assertTrue(ui.app.runUntil(3000, () -> ui.app.top() instanceof QueryAlieneeActivity
                && credential(1).equals("身份证 | 110101195803030033")));
        assertEquals("护照 | E7654321", credential(0));
    }
}
