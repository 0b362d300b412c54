/*
 * Hosts the bottom sheet for a single request. It reads the title, message, cancel text, options
 * and a Unity target object and method from the launch intent, then shows the sheet. When the
 * sheet closes it sends the chosen index as a string to that target, clears the sheet's callback
 * and finishes the activity.
 */
package com.prisania.dpnativeutility;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

public class DPNativeActionSheetAndroidActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String titleText = intent.getStringExtra("titleText");
        String messageText = intent.getStringExtra("messageText");
        String cancelText = intent.getStringExtra("cancelText");
        
        final String callbackObject = intent.getStringExtra("callbackObject");
        final String callbackMethod = intent.getStringExtra("callbackMethod");
        
        // The actions extra must be present, because Arrays.asList throws on a null array.
        String[] optionStrings = intent.getStringArrayExtra("actions");
        ArrayList<String> options = new ArrayList<String>(Arrays.asList(optionStrings));
        
        final DPBottomSheetFragment bottomSheetFragment = new DPBottomSheetFragment(this, titleText, messageText, cancelText, options);
        
        bottomSheetFragment.SetCallbackHandler(new DPNativeActionSheetAndroidCallback()
        {
            @Override
            public void HandleOnActionSelected(int selectAction)
            {
                // The index arrives as text, for example "1" for the second option or "-1" when
                // the sheet was cancelled.
                UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, Integer.toString(selectAction));
                
                // Clearing the callback means a later dismissal of the sheet cannot send a second
                // message.
                bottomSheetFragment.Dispose();
                
                finish();
            }
        });
        
        bottomSheetFragment.show(getSupportFragmentManager(), DPBottomSheetFragment.TAG);
    }
}
