/*
 * Submits one suggestion text in the background: onPreExecute shows the loading dialog and
 * doInBackground sends the text through SuggestionUtil.submitSuggestion. onPostExecute dismisses
 * the dialog, then either confirms and closes the screen or shows a network failure toast.
 */
package com.pridelin.youbacompass;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pridelin.youbacompass.util.SuggestionUtil;

final class SubmitSuggestTask extends AsyncTask {

    SubmitSuggestTask(SuggestActivity suggestActivity)
    {
      this.suggestActivity = suggestActivity;
    }

    @Override
    protected final Object doInBackground(Object inputList[])
    {
      // The varargs array is the String[] the caller passed, so the cast holds; execute must
      // receive a String array whose first element is the text.
      String inputContent = ((String[])inputList)[0];
      return SuggestionUtil.submitSuggestion(suggestActivity.activity, inputContent);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
      Boolean isSuccess = (Boolean)obj;
      super.onPostExecute(isSuccess);
      suggestActivity.showSubmitDialog(false);
      if (isSuccess)
      {
        Toast.makeText(suggestActivity.activity, suggestActivity.getString(R.string.success_sug), Toast.LENGTH_SHORT).show();
        suggestActivity.finish();
      } else
      {
        Toast.makeText(suggestActivity.activity, suggestActivity.getString(R.string.fail_netword), Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected final void onPreExecute()
    {
      super.onPreExecute();
      suggestActivity.showSubmitDialog(true);
    }

    final SuggestActivity suggestActivity;

}
