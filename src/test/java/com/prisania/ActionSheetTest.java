/*
 * Robolectric tests for the native action sheet. Each test builds the sheet activity from intent
 * extras and finds the view of its bottom sheet fragment. It then checks the texts, the message
 * sent through UnityPlayer and that the activity finishes.
 */
package com.prisania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prisania.dpnativeutility.DPBottomSheetFragment;
import com.prisania.dpnativeutility.DPNativeActionSheetAndroidActivity;
import com.prisania.town.pet.resources.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ActionSheetTest extends GameTestBase {
    private DPNativeActionSheetAndroidActivity sheet;
    private View view;

    /**
     * Builds the intent with three fixed actions; only the title and cancel text vary between
     * tests.
     */
    private void show(String title, String cancelText) {
        Intent intent = new Intent(activity, DPNativeActionSheetAndroidActivity.class)
                .putExtra("titleText", title)
                .putExtra("messageText", "Where to share?")
                .putExtra("cancelText", cancelText)
                .putExtra("actions", new String[]{"Mail", "Chat", "Photos"})
                .putExtra("callbackObject", "Share")
                .putExtra("callbackMethod", "OnAction");
        // setup takes the activity through create, start and resume; idle then runs the posted
        // fragment transaction, so the fragment and its view exist.
        sheet = Robolectric.buildActivity(DPNativeActionSheetAndroidActivity.class, intent).setup().get();
        idle();
        view = ((DPBottomSheetFragment) sheet.getSupportFragmentManager().findFragmentByTag(DPBottomSheetFragment.TAG)).getView();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedOptionIsSentAndSheetFinishes() {
        show("Share", "Cancel");
        assertEquals("Share", text(R.id.title));
        assertEquals("Where to share?", text(R.id.message));
        assertEquals("Cancel", text(R.id.cancel_button));
        ListView options = view.findViewById(R.id.listViewOptions);
        assertEquals(3, options.getAdapter().getCount());
        // Position 1 of the actions array gives the row for "Chat".
        View row = options.getAdapter().getView(1, null, options);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.listview_item_text)).getText().toString());

        // The tapped position, 1, becomes the argument of the callback message.
        options.performItemClick(row, 1, 1);
        idle();

        // Messages are recorded as object.method(argument), built here from the callbackObject and
        // callbackMethod extras.
        assertEquals(List.of("Share.OnAction(1)"), UnityPlayer.sentMessages);
        assertTrue(sheet.isFinishing());
        assertNull(sheet.getSupportFragmentManager().findFragmentByTag(DPBottomSheetFragment.TAG));
    }

    @Test
    public void cancelSendsMinusOne() {
        show("Share", "Cancel");
        // The cancel button sends through the same object and method as a tapped option.
        view.findViewById(R.id.cancel_button).performClick();
        idle();

        assertEquals(List.of("Share.OnAction(-1)"), UnityPlayer.sentMessages);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void withoutCancelTextButtonAndEmptyTitleAreGone() {
        // An empty title hides the title view, just as a null cancel text hides the button; the
        // message stays visible.
        show("", null);
        assertEquals(View.GONE, view.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.message).getVisibility());
    }
}
