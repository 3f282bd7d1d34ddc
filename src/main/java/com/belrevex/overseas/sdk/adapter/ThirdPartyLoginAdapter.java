/*
 * Keeps two parallel lists: entry i of logins is drawn with icon i. The constructor fills them
 * from the channel's switches in a fixed order, and addBelrevexLogin can append one more. Each
 * bound icon calls doLogin on its login with the hosting activity.
 */
package com.belrevex.overseas.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.fragment.LoginFragment;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.vk.VKLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The login view's row of logins: one icon per third-party login that the channel switches on; a
 * tap runs that login.
 */
public class ThirdPartyLoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseContentActivity activity;
    /**
     * Both lists are changed only through add, which keeps them the same length and aligned by
     * index.
     */
    private final List<ThirdPartyLoginInter> logins = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();

    /**
     * The order is fixed as Facebook, Google, Twitter, VK, with each one skipped when the channel
     * does not offer it.
     */
    public ThirdPartyLoginAdapter(BaseContentActivity activity) {
        this.activity = activity;
        BelrevexChannelInfo channelInfo = BelrevexChannelInfo.getInstance();
        if (channelInfo.isShowFBLogin()) {
            add(new FacebookLogin(), R.drawable.hl_img_facebook);
        }
        if (channelInfo.isShowGoogleLogin()) {
            add(new GoogleLogin(), R.drawable.hl_img_google);
        }
        if (channelInfo.isShowTwitterLogin()) {
            add(new TwitterLogin(), R.drawable.hl_img_twitter);
        }
        if (channelInfo.isShowVKLogin()) {
            add(new VKLogin(), R.drawable.hl_img_vk);
        }
    }

    /** the account login, for the view that shows a saved account in place of its button */
    public void addBelrevexLogin() {
        // Appended after the third-party logins, so it is always the last icon.
        add(new ThirdPartyLoginInter() {
            @Override
            public void doLogin(Activity activity) {
                ((BaseContentActivity) activity).addFragment(LoginFragment.getLoginFragment(null));
            }
        }, R.drawable.hl_img_belrevex);
        // Needed because this can run after the adapter is attached, when the row is already
        // drawn.
        notifyDataSetChanged();
    }

    /** the entry of that login, null when it is not offered */
    public ThirdPartyLoginInter getByClass(Class<? extends ThirdPartyLoginInter> type) {
        for (ThirdPartyLoginInter login : logins) {
            // Matches the exact class only, so subclasses and the anonymous account login are
            // never returned.
            if (login.getClass() == type) {
                return login;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made through it bypass the icon list and the redraw.
     */
    public List<ThirdPartyLoginInter> getList() {
        return logins;
    }

    private void add(ThirdPartyLoginInter login, int icon) {
        logins.add(login);
        icons.add(icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is a bare ImageView with default layout params. The anonymous subclass exists
        // only because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new ImageView(activity)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read once per bind so that the click handler captures this position's login.
        final ThirdPartyLoginInter login = logins.get(position);
        ImageView icon = (ImageView) holder.itemView;
        icon.setImageResource(icons.get(position));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.doLogin(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return logins.size();
    }
}
