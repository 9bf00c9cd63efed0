/*
 * Shows the strings from the "text_list" argument as a list under the "title" argument, and
 * reports either the tapped row index or a cancel. If a target fragment is set, the result goes
 * straight to its onActivityResult. Otherwise it reaches the host activity through a one-shot
 * PendingIntent from createPendingResult, under the same request code.
 */
package com.valsania.voicerecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SelectItemDialogFragment extends DialogFragment {

    /**
     * The bundle must carry "title" and "text_list"; a null targetFragment routes results to the
     * host activity instead.
     */
    public static SelectItemDialogFragment newInstance(Fragment targetFragment, int requestCode, Bundle bundle) {
        SelectItemDialogFragment selectItemDialogFragment = new SelectItemDialogFragment();
        selectItemDialogFragment.setTargetFragment(targetFragment, requestCode);
        selectItemDialogFragment.setArguments(bundle);
        return selectItemDialogFragment;
    }

    @SuppressLint("NewApi")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is built in code and used as the dialog's whole content view.
        final ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setScrollingCacheEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position is sent together with the title, so one receiver can tell which
                // list the index belongs to.
                intent.putExtra("Key_DialogFragment_List_Item", position);
                intent.putExtra("title", getArguments().getString("title"));

                Fragment targetFragment = getTargetFragment();

                    if (targetFragment != null) {
                    targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else {
                    // With no target fragment, the result is delivered to the activity's
                    // onActivityResult under the stored request code.
                    PendingIntent pendingIntent = getActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pendingIntent.send(Activity.RESULT_OK);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed only after the result has been sent.
                dismiss();
            }
        });

        String title = getArguments().getString("title");
        ArrayList<String> textList = getArguments().getStringArrayList("text_list");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, textList);
        listView.setAdapter(adapter);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(null)
                .setView(listView)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // キャンセル処理
                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null) {
                            targetFragment.onActivityResult(
                                    getTargetRequestCode(),
                                    Activity.RESULT_CANCELED,
                                    null
                            );
                        } else {
                            Intent intent = new Intent();
                            PendingIntent pendingIntent = getActivity().createPendingResult(getTargetRequestCode(), intent, PendingIntent.FLAG_ONE_SHOT);
                            try {
                                pendingIntent.send(Activity.RESULT_CANCELED);
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .create();
    }
}
