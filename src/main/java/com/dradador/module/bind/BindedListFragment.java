/*
 * Shows the devices already bound to an account as a single-choice list, and asks the server to
 * swap the chosen device for this one. The account name and password come from the hosting
 * activity's intent. sendRequest lists the devices with them, and onItemClick records the choice
 * in currentDev and in the check flags. The change button sends the choice together with the
 * "reason" extra. changeHandler shows the server's message and closes the spinner that the button
 * opened.
 */
package com.dradador.module.bind;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.bind.adapter.DeviceAdapter;
import com.dradador.module.bind.domain.DeviceBean;
import com.dradador.module.bind.request.MobileBoundChangeNewRequest;
import com.dradador.module.bind.request.MobileBoundListRequest;

/**
 * <p>描述：  设备绑定列表Fragment<br>
 * 1. 用于展示用户当前账号下已经绑定了的设备列表，用户可自行选择一个设备进行替换<br>
 */
public class BindedListFragment extends AbsFragment<DeviceBean> {
    /**
     * Device picked by onItemClick. While it is null, the change button only shows a toast and
     * sends nothing.
     */
    DeviceBean currentDev = null;
    /**
     * Built in onCreateView, so it exists before the change button can be clicked and before
     * changeHandler can dismiss it.
     */
    private ProgressDialog dialogLoading;

    public BindedListFragment() {
        layout = R.layout.bind_detail_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Button changebtn = (Button) v.findViewById(R.id.changebtn);
        changebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentDev == null) {
                    Toast.makeText(App.getContext(), "请选择设备", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = getActivity().getIntent();

                    // The equipment number and name come from the selected list entry. The
                    // credentials and reason are the extras passed in by the previous screen.
                    MobileBoundChangeNewRequest request = new MobileBoundChangeNewRequest(currentDev.EquipmentNo, currentDev.EquipmentName,
                            intent.getStringExtra("accountName"), intent.getStringExtra("accountPwd"),
                            intent.getStringExtra("reason"), changeHandler);
                    request.start();
                    // changeHandler dismisses this spinner after any message it receives.
                    dialogLoading.show();
                }
            }
        });
        // Instance fields outlive the fragment's view, so this clears a choice left from an
        // earlier view and each new view starts with nothing selected.
        currentDev = null;
        TextView tv_tip = (TextView) v.findViewById(R.id.tv_tip);
        // The hint is the tip_text string with the manager's phone number from the guide module
        // appended.
        tv_tip.setText(App.getInstance().getResources().getString(R.string.tip_text) + App.getGuideModule().getManagerTel());
        dialogLoading = new ProgressDialog(getActivity(), 0);
        dialogLoading.setIndeterminate(true);
        dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialogLoading.setMessage("请稍后");
        dialogLoading.setCanceledOnTouchOutside(false);
        // Shown when the bound-device list is empty, telling the user no device can be replaced
        // and to add one instead.
        setEmptyViewIconAndText(R.drawable.transparent, "您当前的账号暂无可更换的设备，无法做替换，请做添加操作!");
        return v;
    }

    /**
     * Keeps exactly one entry checked: the row at index id becomes currentDev and is checked,
     * every other row is unchecked, then the adapter redraws. With three devices and id 1, the
     * flags end as false, true, false.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentDev = list.get((int) id);
        for (int k = 0; k < list.size(); k++) {
            if (k == id) {
                list.get(k).check = true;
            } else {
                list.get(k).check = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private Handler changeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    String messages = (String) msg.obj;
                    if (StringUtils.isNotEmpty(messages)) {
                        Toast.makeText(App.getContext(), messages, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case -10: {
                    String err = (String) msg.obj;
                    if (StringUtils.isNotEmpty(err)) {
                        Toast.makeText(App.getContext(), err, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
            }
        }

        ;
    };

    @Override
    public void sendRequest(int startIndex) {

        // The credentials are read again from the hosting activity's intent on each call.
        String accountName = getActivity().getIntent().getStringExtra("accountName");
        String accountPwd = getActivity().getIntent().getStringExtra("accountPwd");
        // mhandler is not declared here, so the listing result is handled by the base fragment.
        MobileBoundListRequest request = new MobileBoundListRequest(accountName, accountPwd, mhandler);
        request.start();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public AbsAdapter<DeviceBean> getAdapter() {
        return new DeviceAdapter(getActivity(), null);
    }

}
