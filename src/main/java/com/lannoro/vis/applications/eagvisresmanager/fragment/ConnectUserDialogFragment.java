/*
 * Shows the connected users in an untitled dialog list and makes the tapped one the current
 * client. A tap dismisses the dialog, broadcasts the choice as a ClientEntity under the
 * "selectClient" action, and stores the user as the "driver" preference. When SyncPacketFragment
 * has a live handler, the tap also sends it message 100.
 */
package com.lannoro.vis.applications.eagvisresmanager.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannoro.vis.applications.eagvisresmanager.ui.FileActivity;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.adapter.UserAdapter;
import com.lannoro.vis.applications.resources.model.User;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.entity.ClientEntity;

import java.util.ArrayList;

public class ConnectUserDialogFragment extends DialogFragment {
    private Context mContext;
    private ArrayList<User> mUserList;

    /**
     * The system recreates a showing dialog (rotation, process restore) through this constructor;
     * the context is then the activity and the list the users online at that time.
     */
    public ConnectUserDialogFragment() {
    }

    public ConnectUserDialogFragment(Context context, ArrayList<User> userList) {
        this.mContext = context;
        this.mUserList = userList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null list means the no-argument constructor was used, so the context comes from the
        // host activity and the users from FileActivity's shared communication helper.
        if (mUserList == null) {
            mContext = getActivity();
            mUserList = FileActivity.communicationUtil.getUsers();
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.view_user_dialog, container);
        ListView listView = (ListView) view.findViewById(R.id.lv_user);
        listView.setAdapter(new UserAdapter(mContext, mUserList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDialog().dismiss();
                User user = mUserList.get(position);
                ClientEntity clientEntity = new ClientEntity();
                // The entity takes over the user's declared fields and is flagged as current
                // before it goes out in the broadcast.
                clientEntity.setDeclaredFields(user.getDeclaredFields());
                clientEntity.setIsCurrent(true);
                Intent intent = new Intent();
                intent.setAction("selectClient");
                intent.putExtra("clientEntity", clientEntity);
                mContext.sendBroadcast(intent);
                // Stored as the user's IP address and name joined by "@", in the application-wide
                // preferences rather than through the dialog's context.
                SpUtil.putString(EagvisApplication.getInstance(), "driver", user.getIPadress() + "@" + user.getName());
                if (SyncPacketFragment.myHandler!=null){
                    try {
                        Message message = new Message();
                        message.what = 100;
                        // The Messenger wraps the handler, so send posts the message to that
                        // handler's thread; the RemoteException that send declares is caught and
                        // printed.
                        Messenger messenger = new Messenger(SyncPacketFragment.myHandler);
                        messenger.send(message);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }
}
