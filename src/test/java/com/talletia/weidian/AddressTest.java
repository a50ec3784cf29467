/*
 * Robolectric tests of the delivery address flows. One test adds, edits, makes default and deletes
 * an address from the profile tab. The other fills in the dialog that checkout shows when the
 * account has no address. pickArea drives the three-spinner area dialog, and save submits the
 * add/edit form and hands its result back to the list.
 */
package com.talletia.weidian;

import static com.talletia.weidian.BuyTest.row;
import static com.talletia.weidian.BuyTest.screen;
import static com.talletia.weidian.BuyTest.str;
import static com.talletia.weidian.BuyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.talletia.weidian.activity.AddAddressActivity;
import com.talletia.weidian.activity.ConfirmOrderActivity;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.ManageAddressActivity;

import org.junit.Test;

public class AddressTest extends AppTest {

    /** Picks 广东省 深圳市 南山区 in the area picker and confirms it. */
    static void pickArea(Dialog d) {
        // Indexes 3, 2 and 2 select 广东省, 深圳市 and 南山区 in the seeded lists; idle() after each
        // selection runs pending work before the next spinner is set.
        int[] ids = {R.id.sp_province, R.id.sp_city, R.id.sp_county}, at = {3, 2, 2};
        for (int i = 0; i < 3; i++) {
            ((Spinner) d.findViewById(ids[i])).setSelection(at[i]);
            idle();
        }
        tap(d, R.id.btn_ok);
    }

    /** Saves the form of the add/edit screen and hands its result to the list, as the host would. */
    static void save(ManageAddressActivity a, AddAddressActivity e, int toast) {
        click(e, R.id.btn_save);
        // The success toast named by the caller is proof that the backend saved the address.
        waitFor("the saved address", () -> str(toast).equals(toast()));
        // The add/edit screen's result code and intent are handed to the list by hand.
        shadowOf(a).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        MainActivity m = login("13800000002", "123456");
        ((TabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        click(m, R.id.arrow_myinfo_address);
        ManageAddressActivity a = next(m, ManageAddressActivity.class);
        click(a, R.id.add_address);
        AddAddressActivity e = next(a, AddAddressActivity.class);
        type(e, R.id.et_consignee_name, "周杰");
        type(e, R.id.et_consignee_phone, "1390000");
        type(e, R.id.et_consignee_address, "人民路8号");
        click(e, R.id.btn_save);
        // A seven-digit phone is refused by a toast.
        assertEquals(str(R.string.phone_number_not_allow), toast());
        type(e, R.id.et_consignee_phone, "13900003333");
        click(e, R.id.tv_address);
        pickArea(dialog());
        assertEquals("广东省 深圳市 南山区", ((TextView) e.findViewById(R.id.tv_address)).getText().toString());
        save(a, e, R.string.book_add_succuss);
        waitFor("the new address", () -> row(a.getWindow().getDecorView(), "周杰") != null);
        // The list shows province, city, county and street joined without spaces.
        assertTrue(screen(a).contains("广东省深圳市南山区人民路8号"));
        tap(row(a.getWindow().getDecorView(), "周杰").findViewById(R.id.ll_choise_edit));
        e = next(a, AddAddressActivity.class);
        click(e, R.id.ll_default);
        save(a, e, R.string.book_edit_success);
        // Making the address default shows the default marker on its row.
        waitFor("the default", () -> row(a.getWindow().getDecorView(), "周杰").findViewById(R.id.tv_default_address).getVisibility() == View.VISIBLE);
        tap(row(a.getWindow().getDecorView(), "周杰").findViewById(R.id.ll_choise_delete));
        waitFor("the delete", () -> str(R.string.book_delete_seccuss).equals(toast()));
        waitFor("the list", () -> row(a.getWindow().getDecorView(), "周杰") == null);
    }

    @Test
    public void checkoutWithoutAnAddressAsksForOne() {
        login("13800000002", "123456");
        // This account has no saved address here, so the order screen for product 6 asks for one.
        GoodsDetailActivity d = ProductTest.detail("6");
        BuyTest.choose(d, R.id.btn_normal_buy);
        ConfirmOrderActivity o = next(d, ConfirmOrderActivity.class);
        waitFor("the address dialog", () -> dialog() != null && dialog().findViewById(R.id.et_consignee_name) != null);
        Dialog a = dialog();
        ((TextView) a.findViewById(R.id.et_consignee_name)).setText("王芳");
        ((TextView) a.findViewById(R.id.et_consignee_phone)).setText("13800000002");
        ((TextView) a.findViewById(R.id.et_consignee_address)).setText("建国路1号");
        tap(a, R.id.tv_address);
        pickArea(dialog());
        tap(a, R.id.btn_save);
        // The expected order-screen text has province, city and street but not the county.
        waitFor("the address", () -> screen(o).contains("广东省深圳市建国路1号"));
    }
}
