/*
 * Each screen is a fragment added on top of the last one and recorded on the back stack. Fragments
 * push new screens with addFragment. removeFragment or Back pops one screen, and finishes the
 * activity when only one is left. Subclasses reuse this stacking and replace only createFragment.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrevex.overseas.sdk.fragment.AccountManageFragment;
import com.belrevex.overseas.sdk.fragment.AutoLoginFragment;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;
import com.belrevex.overseas.sdk.login.R;

/**
 * Hosts the SDK's screens as a stack of fragments in id_content; the first one is the type's:
 * 0 the login view, 1 the account page, 3 the headless auto login. Removing the last one finishes.
 */
public class BaseContentActivity extends FragmentActivity {

    /**
     * The type in the extras decides the first screen, as mapped in createFragment.
     */
    public static void start(Activity activity, int type, Bundle data) {
        activity.startActivity(intent(activity, BaseContentActivity.class, type, data));
    }

    /**
     * Shared by subclasses so that each one can start itself with the same extras layout.
     */
    protected static Intent intent(Activity activity, Class<? extends BaseContentActivity> screens, int type, Bundle data) {
        Intent intent = new Intent(activity, screens);
        if (data != null) {
            intent.putExtras(data);
        }
        // The type is put after the caller's bundle, so a "type" key inside data is overwritten.
        return intent.putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hl_activity_base_content);
        // After recreation the fragment manager restores the existing stack, so adding the first
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            // A missing extra falls back to type 0.
            Fragment fragment = createFragment(getIntent().getIntExtra("type", 0));
            // An unknown type, such as 2 here, leaves nothing to show, so the activity closes at
            // once.
            if (fragment == null) {
                finish();
                return;
            }
            addFragment(fragment);
        }
    }

    /** the first screen of the type, null for none */
    protected Fragment createFragment(int type) {
        switch (type) {
            case 0:
                return new LoginHeadFragment();
            case 1:
                return new AccountManageFragment();
            case 3:
                return new AutoLoginFragment();
            default:
                return null;
        }
    }

    public void addFragment(Fragment fragment) {
        // Every fragment is recorded on the back stack under its simple class name, which is what
        // lets removeFragment count screens.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.id_content, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    public void removeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // With two or more screens the top one is popped. With one screen, popping would leave the
        // activity empty, so the activity finishes instead.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        removeFragment();
    }
}
