/*
 * Collects dialog settings as resource IDs in a Bundle and turns them into an AlertFragment, which
 * builds a single-button AlertDialog. The setters can be called in any order before create().
 * create hands the Bundle to the fragment as its arguments and passes the click listener through a
 * plain field. The fragment reads the arguments back each time onCreateDialog runs.
 */
package jp.gcluster.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * リソースIDから AlertDialog を包む DialogFragment を作る。
 */
public class AlertDialogBuilder {

	/**
	 * The keys are "title", "message", "icon" and "positive". A key that was never set reads back
	 * as 0 in onCreateDialog.
	 */
	private final Bundle args = new Bundle();
	private DialogInterface.OnClickListener listener;

	public void setTitle(int id) {
		args.putInt("title", id);
	}

	public void setMessage(int id) {
		args.putInt("message", id);
	}

	public void setIcon(int id) {
		args.putInt("icon", id);
	}

	public void setPositiveButton(int id) {
		args.putInt("positive", id);
	}

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	public DialogFragment create() {
		AlertFragment fragment = new AlertFragment();
		fragment.setArguments(args);
		// The listener is not part of the arguments; it lives only in this fragment object's
		// field.
		fragment.listener = listener;
		return fragment;
	}

	/** ダイアログの文言はリソースIDで引数に持ち、画面の作り直しでも残る。 */
	public static class AlertFragment extends DialogFragment {
		DialogInterface.OnClickListener listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// requireArguments throws if the fragment was made without arguments, as happens when
			// it is created other than through create().
			Bundle args = requireArguments();
			return new AlertDialog.Builder(getActivity()).setTitle(args.getInt("title"))
					.setMessage(args.getInt("message")).setIcon(args.getInt("icon"))
					.setPositiveButton(args.getInt("positive"), listener).create();
		}
	}
}
