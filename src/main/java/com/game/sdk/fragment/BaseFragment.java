/*
 * Base class for the SDK's fragments, giving them toast helpers and resource lookups by name. Each
 * toast helper wraps Toast in a try block, so a failure there, such as a detached fragment, is
 * caught instead of thrown. The id helpers resolve names through the host activity's own package
 * and so need an attached fragment.
 */
package com.game.sdk.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    /**
     * The int overloads pass a resource id straight to Toast; the String overloads skip null or
     * empty text.
     */
    protected void makeToastLong(int resId) {
        try {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }

    }

    protected void makeToastShort(int resId) {
        try {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }

    }

    protected void makeToastLong(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
            } catch (Exception e) {

            }

        }

    }

    protected void makeToastShort(String content) {
        if (!TextUtils.isEmpty(content)) {

            try {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Only this String variant prints the stack trace; the others ignore the
                // exception.
                e.printStackTrace();
            }

        }

    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so callers get 0
     * instead of an exception.
     */
    public int getViewId(String idName) {
        return getActivity().getResources().getIdentifier(
                idName, "id", getActivity().getPackageName());
    }

    public int getLayoutId(String layoutName) {
        return getActivity().getResources().getIdentifier(
                layoutName, "layout", getActivity().getPackageName());
    }

    public int getStringId(String stringName) {
        return getActivity().getResources().getIdentifier(
                stringName, "string", getActivity().getPackageName());
    }

    public int getColorId(String colorName) {
        return getActivity().getResources().getIdentifier(
                colorName, "color", getActivity().getPackageName());
    }

    public int getDrawableId(String drawableName) {
        return getActivity().getResources().getIdentifier(
                drawableName, "drawable", getActivity().getPackageName());
    }
}
