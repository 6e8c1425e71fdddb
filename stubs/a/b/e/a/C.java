// Stand-in for the support library's DialogFragment (obfuscated name a.b.e.a.C):
// hands on to android.app.DialogFragment. The framework lifecycle calls are routed through the
// obfuscated hooks c(Bundle), n(Bundle), e(Bundle) and K(), whose base versions call the framework.
package a.b.e.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import a.b.d.a.n;

public class C extends DialogFragment {

    public C() {
        super();
    }

    /** The host activity (obfuscated name of getActivity). */
    public n c() {
        return (n) getActivity();
    }

    /** The host context (obfuscated name of getContext). */
    public Context i() {
        return getContext();
    }

    /** The resources (obfuscated name of getResources). */
    public Resources s() {
        return getResources();
    }

    /** A string resource (obfuscated name of getString). */
    public String a(int resId) {
        return getString(resId);
    }

    /** A formatted string resource (obfuscated name of getString with arguments). */
    public String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    /** A styled text resource (obfuscated name of getText). */
    public CharSequence b(int resId) {
        return getText(resId);
    }

    /** Starts an activity (obfuscated name of startActivity). */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** Adds the dialog with the given tag and commits (obfuscated name of show). */
    public int a(FragmentTransaction transaction, String tag) {
        return show(transaction, tag);
    }

    /** Dismisses the dialog (obfuscated name of dismiss). */
    public void Z() {
        dismiss();
    }

    /** The dialog, or null before it is created (obfuscated name of getDialog). */
    public Dialog aa() {
        return getDialog();
    }

    /** Sets whether back and outside touches cancel the dialog (obfuscated name of setCancelable). */
    public void h(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    /** Hook called from onCreate; the base version runs the framework's onCreate. */
    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return n(savedInstanceState);
    }

    /** Hook called from onCreateDialog; the base version returns the framework's plain dialog. */
    public Dialog n(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    /** Hook called from onSaveInstanceState; the base version saves the dialog's own state. */
    public void e(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        K();
    }

    /** Hook called from onStop; the base version hides the dialog. */
    public void K() {
        super.onStop();
    }
}
