/*
 * Checks that WithdrawActivity shows the gift card stored in ParamsStore under "giftcard". An
 * email without a dotted domain is refused by toast, and only a valid one brings up the
 * confirmation.
 */
package com.brinezo.gift.activities;

import static com.brinezo.gift.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.brinezo.gift.R;
import com.brinezo.gift.utils.ParamsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @Test
    public void checksTheEmailBeforeAskingToConfirm() throws Exception {
        // The card must be stored before the activity is built, because its name is expected on
        // screen right after setup.
        ParamsStore.getInstance().put("giftcard", new JSONObject(
                "{\"id\": 1, \"displayName\": \"Amazon $5\", \"coinsCost\": 500, \"thumburl\": \"http://127.0.0.1:9/1.png\"}"));
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(withText(content, "Amazon $5"));

        ((EditText) activity.findViewById(R.id.text_email)).setText("someone@mail");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Email is invalid", ShadowToast.getTextOfLatestToast());
        // An invalid email stops before any confirmation is shown.
        assertNull(withText(content, "Are you sure?"));

        ((EditText) activity.findViewById(R.id.text_email)).setText("someone@mail.example");
        activity.findViewById(R.id.btn_submit).performClick();
        assertNotNull(withText(content, "Are you sure?"));
        // The confirmation text joins the card's displayName and the entered email.
        assertNotNull(withText(content, "Send Amazon $5 to someone@mail.example"));
    }
}
