package ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import util.ClassUtils;

/**
 * run() calls loadData() on the calling thread and delivers the result to onDataLoaded on the UI
 * thread. It is meant to be run off the main thread.
 */
public abstract class BaseFragment extends Fragment implements Runnable {

    protected BaseActivity activity;

    private boolean destroyed;

    private View rootView;

    protected View createView(LayoutInflater inflater) {
        // With a null parent, the layout params on the root element of the layout XML are not
        // applied.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    protected Object loadData() {
        return null;
    }

    protected abstract void initViews(View view, LayoutInflater inflater, Bundle bundle);

    protected void onDataLoaded(Object data) {
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity, because the cast throws otherwise.
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback in case onAttach(Activity) did not set the field.
        if (this.activity == null) {
            this.activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = createView(inflater);
        // This is reset because the fragment can get a new view after onDestroyView has set the
        // flag.
        this.destroyed = false;
        initViews(rootView, inflater, savedInstanceState);
        // This is paired with unregister in onDestroyView, so each view lifetime registers exactly
        // once. Pages without @Subscribe methods stay off the bus, which refuses them.
        if (ClassUtils.hasSubscribeMethods(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void run() {
        Object data = loadData();
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // A view destroyed meanwhile gets no result.
                if (!destroyed) {
                    onDataLoaded(data);
                }
            }
        });
    }

    /** The page offers selection (list pages with items to pick override the hooks below). */
    public boolean isSelectable() {
        return false;
    }

    public boolean isInSelectionMode() {
        return false;
    }

    public boolean isAllSelected() {
        return false;
    }

    /** Leaves selection mode; false when it was not on. */
    public boolean exitSelectionMode() {
        return false;
    }

    public void toggleSelectAll() {
    }

    /** A host menu action (e.g. "menu_delete") for the page. */
    public void onSecondaryAction(String action) {
    }

    public int getItemCount() {
        return 0;
    }
}
