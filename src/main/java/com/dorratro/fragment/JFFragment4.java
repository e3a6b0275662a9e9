/*
 * Loads the points usage rule from the howto endpoint once the view is created and shows it in the
 * content2 TextView. onCreateView inflates the layout and stores the context; init finds the
 * TextView, reads the saved user, makes a request queue and sends the request.
 */
package com.dorratro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.User;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JFFragment4 extends Fragment {

    private View view;

    private Context context;

    private User user;

    private RequestQueue requestQueue;
    private Request<JSONObject> howto;//如何使用


    private TextView content2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.jf_fragment4, null);

        context = getContext();

        init();
        return view;
    }

    private void init() {
        content2 = (TextView) view.findViewById(R.id.content2);

        // The saved user supplies the id, token and timestamp sent with the howto request.
        user = SaveUser.readuser(context);
        requestQueue = Volley.newRequestQueue(context);

        howto();
    }

    private void howto() {
        String url = "https://api.shop.example/integral/integral/howto";
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user.getUser_id());
        params.put("token", user.getToken());
        params.put("timestamp", user.getTimestamp());
        params.put("from", "Android");
        howto = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // The text changes only when error is "0"; any other value leaves the layout's
                    // own text in place with no message.
                    if (response.getString("error").equals("0")) {
                        // data is inserted as the percentage cap, so a data value of 30 gives
                        // "单次最多抵扣订单金额的30%，积分抵现仅限于趣玩app使用。".
                        content2.setText("单次最多抵扣订单金额的" + response.getString("data")
                                + "%，积分抵现仅限于趣玩app使用。");
                    }

                } catch (Exception e) {
                    // A missing error or data key throws here and ends in the same network toast
                    // that request errors show.
                    e.printStackTrace();
                    UtilTools.toast(context, "网络状态不好");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(context, "网络状态不好");
            }
        }, params);
        requestQueue.add(howto);
    }
}
