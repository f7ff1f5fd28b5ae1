/*
 * Shows a dialog with a phone number and two buttons. Call sends the number as a JSON command to
 * the device at PhoneActivity.driverIp and then closes the dialog, while Cancel only closes it.
 * The two-argument constructor also copies the number into the fragment arguments. When the system
 * recreates the dialog through the empty constructor, onCreateView can then rebuild both values:
 * the number from the arguments and the sender from the hosting activity. That restore requires
 * the host to be a PhoneActivity.
 */
package com.lannoro.vis.applications.eagvisphone.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvisphone.R;
import com.lannoro.vis.applications.eagvisphone.ui.PhoneActivity;
import com.lannoro.vis.applications.eagvisphone.utils.CommandUtils;
import com.lannoro.vis.applications.resources.ui.CommunicationUtil;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MessageHeaderEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CallDialogFragment extends DialogFragment {
    private Button btnCancel;
    private Button btnCall;
    private TextView numberTV;
    /**
     * Sender for the call command. It is null in an instance built by the empty constructor until
     * onCreateView fills it in.
     */
    private CommunicationUtil communicationUtil;
    /**
     * Number shown in the dialog and sent on Call. Kept alongside the arguments copy so the
     * directly constructed path needs no Bundle lookup.
     */
    private String contentStr;

    /**
     * The system recreates a showing dialog (rotation, process restore) through this constructor;
     * the number then comes back from the arguments and the sender from PhoneActivity.
     */
    public CallDialogFragment() {
    }

    /**
     * Use this constructor to show the dialog. Writing the number into the arguments is what lets
     * a system-recreated instance show the same number.
     */
    public CallDialogFragment(CommunicationUtil communicationUtil, String contentStr) {
        this.communicationUtil = communicationUtil;
        this.contentStr = contentStr;
        Bundle args = new Bundle();
        args.putString("contentStr", contentStr);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content view is installed, which
        // DialogFragment does only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.view_call_dialog, container);
        PhoneActivity activity = (PhoneActivity) getActivity();
        // A null sender marks an instance recreated by the system. Both fields are then rebuilt,
        // which needs the host activity to be a PhoneActivity and the "contentStr" argument to be
        // present.
        if (communicationUtil == null) {
            communicationUtil = activity.getCommunicationUtil();
            contentStr = getArguments().getString("contentStr");
        }

        numberTV = (TextView) view.findViewById(R.id.tv_app_number);
        numberTV.setText(contentStr);
        btnCall = (Button) view.findViewById(R.id.btn_call);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payload is a one-key object under CommandUtils.PHONE_NUMBER; for a number
                // 10086 it becomes {"phoneNumber":"10086"}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(CommandUtils.PHONE_NUMBER, contentStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // All five callbacks are empty, so neither the connection state nor any reply is
                // observed here.
                communicationUtil.sendJsonCommand(PhoneActivity.driverIp, "get_client_phone_one", EagvisEnum.ExecutorType.ACTIVITY, "android.intent.action.phone.MAIN", jsonObject.toString(), new ICommunicationGages() {
                    @Override
                    public void onServiceConnected() {

                    }

                    @Override
                    public void onServiceDisconnected() {

                    }

                    @Override
                    public void requestProgress(EagvisEnum.RequestProgress requestProgress, String s) {

                    }

                    @Override
                    public void onReceiveCommand(String s, MessageHeaderEntity messageHeaderEntity) {

                    }

                    @Override
                    public void onReceiveStream(String s, MessageHeaderEntity messageHeaderEntity, int i, byte[] bytes) {

                    }
                });

                // Dismisses as soon as sendJsonCommand returns, without waiting for any callback.
                dismiss();

            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

}
