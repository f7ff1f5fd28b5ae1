/*
 * Shows a title-less dialog listing the given users and, when one is tapped, announces that user
 * as the current client. The list passed to the constructor backs both the adapter and the click
 * handler, so a tapped position maps straight to the user at that index. A tap closes the dialog,
 * broadcasts a ClientEntity built from the user's declared fields with the action "selectClient",
 * and stores the user under the "driver" preference.
 */
package com.lannoro.vis.applications.eagvislauncher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannoro.vis.applications.eagvislauncher.ui.MainActivity;
import com.lannoro.vis.applications.resources.adapter.UserAdapter;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.entity.ClientEntity;

import java.util.ArrayList;

public class ConnectUserDialogFragment extends DialogFragment {
    private ArrayList<User> mUserList;
    MainActivity activity;

    public ConnectUserDialogFragment(ArrayList<User> devices) {
        mUserList = devices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.view_user_dialog, container);

        ListView lvUser = (ListView) v.findViewById(R.id.lv_user);
        // The host must be a MainActivity; the cast result is kept for the click handler, which
        // sends the broadcast through it.
        activity = (MainActivity) getActivity();
        lvUser.setAdapter(new UserAdapter(activity, mUserList));
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                User user = mUserList.get(position);
                ClientEntity clientEntity = new ClientEntity();
                // Copies the user's declared fields into a new entity and flags it current, so
                // receivers of the broadcast get it as the selected client.
                clientEntity.setDeclaredFields(user.getDeclaredFields());
                clientEntity.setIsCurrent(true);
                Intent intent = new Intent();
                intent.setAction("selectClient");
                intent.putExtra("clientEntity", clientEntity);
                activity.sendBroadcast(intent);
                SpUtil.putString(EagvisApplication.getInstance(), "driver", user.getIPadress() + "@" + user.getName());
            }
        });
        return v;
    }
}
