/*
 * Shows a bottom sheet with a title, a message, a list of options and an optional cancel button,
 * then reports the chosen option to one callback when the sheet goes away. onCreateDialog builds
 * the dialog and keeps it fully expanded. onCreateView fills the layout, and a clicked row records
 * its index in _selectedAction before dismissing. Every way of closing the sheet, whether a row,
 * the cancel button, back or an outside touch, ends in onDismiss. onDismiss passes _selectedAction
 * to the callback if one is set, and that value is -1 when no row was picked.
 */
package com.prisania.dpnativeutility;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class DPBottomSheetFragment extends BottomSheetDialogFragment
{
    public static final String TAG = "DPBottomSheetFragment";
    
    private String _title;
    private String _message;
    private String _cancelText;
    /**
     * Stays -1 unless a row is clicked, and a click stores its zero-based index, so picking the
     * third option reports 2.
     */
    private int _selectedAction = -1;
    private ArrayList<String> _options;
    private DPNativeActionSheetAndroidCallback _callback;
    
    /**
     * Kept so the click listeners built in onCreateView can dismiss the dialog created in
     * onCreateDialog.
     */
    private Dialog _dialog;
    
    public DPBottomSheetFragment(Activity activity, String title, String message, String cancelText, ArrayList<String> options)
    {
        _title = title;
        _message = message;
        _options = options;
        _cancelText = cancelText;
    }
    
    /**
     * Must be set before the sheet is dismissed, because without a callback onDismiss reports
     * nothing.
     */
    public void SetCallbackHandler(DPNativeActionSheetAndroidCallback callback)
    {
        _callback = callback;
    }
    
    /**
     * Clearing the callback means any later dismissal of this fragment sends no second result.
     */
    public void Dispose()
    {
        _callback = null;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        _dialog = super.onCreateDialog(savedInstanceState);
        
        // Outside taps and back both cancel the dialog, and onCancel turns a cancel into a
        // dismissal that reports -1.
        _dialog.setCanceledOnTouchOutside(true);
        _dialog.setCancelable(true);
        
        if (_title != null && !_title.isEmpty())
        {
            _dialog.setTitle(_title);
        }
        
        _dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Runs on show so the sheet opens fully expanded and cannot be swiped away.
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setHideable(false);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
                {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState)
                    {
                        // Keep the sheet expanded when the user tries to drag it
                        if (newState == BottomSheetBehavior.STATE_DRAGGING)
                        {
                            // Snapping back to expanded at the start of every drag keeps the sheet
                            // in place, so closing is left to a row, the cancel button, back or an
                            // outside tap.
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                    
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset)
                    {
                    }
                });
                
            }
        });
        
        return _dialog;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.bottom_sheet_modal, container, false);
        
        // Rows are built from _options in list order, so a row's position equals its option's
        // index.
        ArrayAdapter adapter = new ArrayAdapter<String>(UnityPlayer.currentActivity.getApplicationContext(), R.layout.listview_layout, R.id.listview_item_text, _options);
        
        //set view behaviour
        ListView lv = v.findViewById(R.id.listViewOptions);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Only stored here; the value is sent from onDismiss after the dismissal below.
                _selectedAction = position;
                
                Log.d(TAG, "onItemClickPos: " + position);
                Log.d(TAG, "onItemClickName: " + _options.get(position));
                
                _dialog.dismiss();
            }
        });
        lv.setAdapter(adapter);
        
        Button cancelButton = v.findViewById(R.id.cancel_button);
        // Without cancel text the button is hidden, which leaves rows, back and outside taps as
        // the ways to close the sheet.
        if (_cancelText != null && !_cancelText.isEmpty())
        {
            cancelButton.setText(_cancelText);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    _dialog.dismiss();
                }
            });
        }
        else
        {
            cancelButton.setVisibility(View.GONE);
        }
        
        TextView titleView = v.findViewById(R.id.title);
        // The title and the message each hide their view when null or empty, so the layout shows
        // only the parts that were given.
        if (_title != null && !_title.isEmpty())
        {
            titleView.setText(_title);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
        
        TextView messageView = v.findViewById(R.id.message);
        if (_message != null && !_message.isEmpty())
        {
            messageView.setText(_message);
        }
        else
        {
            messageView.setVisibility(View.GONE);
        }
        
        return v;
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Dismissing here routes a cancel into onDismiss, which then reports the current
        // _selectedAction, -1 when no row was picked.
        dialog.dismiss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        
        // While a callback is set it fires on every dismissal; the activity's handler sends the
        // result to Unity and then finishes the activity.
        if (_callback != null)
        {
            Log.d(TAG, "Dialog dismissed, selection action = " + _selectedAction);
            
            _callback.HandleOnActionSelected(_selectedAction);
        }
    }
}
