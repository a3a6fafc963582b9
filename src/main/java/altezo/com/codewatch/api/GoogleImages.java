/*
 * Runs image searches against Constants.imageSearchUrl off the main thread with AsyncTask and
 * reports results to a caller's Handler through Message.obj. GetGoogleImage fetches one result at
 * a random start offset, downloads its picture and retries on failure, falling back to the
 * launcher icon. Google_List requests several pages of results and turns each entry into an
 * ObjImage holding its title and URL, optionally showing a progress bar and a dialog. Google_List
 * builds its dialogs with the context passed to GoogleImages.
 */
package altezo.com.codewatch.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import altezo.com.codewatch.R;
import altezo.com.codewatch.app.Constants;
import altezo.com.codewatch.app.MyApplication;
import altezo.com.codewatch.objs.ObjImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleImages
{
    /**
     * Read by Google_List, an inner class, to build its progress dialogs.
     */
    private Context context;

    public GoogleImages(Context context)
    {
        this.context = context;
    }

    public class GetGoogleImage extends AsyncTask<Void, Void, Bitmap>
    {
        private Context context;
        /**
         * Shared result. getGoogleImage writes it on each attempt and doInBackground returns it,
         * so the caller gets the last attempt's picture or the fallback icon.
         */
        private Bitmap bitmap = null;

        private String searchTerm;
        private String imgSize;
        private String imgTitle;
        private List<ObjImage> pics;
        private Handler handler;

        public GetGoogleImage(Context context, String searchTerm, String imgSize, Handler handler)
        {
            this.context = context;
            this.searchTerm = searchTerm;
            this.imgSize = imgSize;
            this.handler = handler;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.v("1Watch", "onPreExecute();");
        }

        /**
         * Opens the URL, decodes the whole response as a bitmap and closes the connection. It
         * returns null on an I/O error, and BitmapFactory.decodeStream also yields null when the
         * bytes are not an image.
         */
        public Bitmap getBitmapFromURL(String src)
        {
            try
            {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                return myBitmap;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        private int getRandomInt()
        {
            return (int) (Math.random() * 8);
        }

        private Bitmap getGoogleImage()
        {
            try
            {
                Log.v("1Watch", "In SYNC TASK");
                // The start offset comes from MyApplication.getRandomNumber(1, 50), so repeated
                // calls can give different pictures. rsz=1 asks for one result, and only the first
                // entry of results is used.
                URL url = new URL(Constants.imageSearchUrl + "?v=1.0&q=" + searchTerm.replace(" ", "%20") + "&rsz=1&imgsz=" + imgSize + "&start=" + MyApplication.getRandomNumber(1, 50));
                Log.v("1Watch", "url = " + url.toString());
                URLConnection connection = url.openConnection();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
                reader.close();
                // A malformed body, a missing responseData or an empty results array throws here.
                // The catch below only logs it, and the method returns whatever bitmap then holds.
                JSONObject json = new JSONObject(builder.toString());
                JSONArray jsonArray = json.getJSONObject("responseData").getJSONArray("results");

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String title = jsonObject.getString("titleNoFormatting");
                String picUrl = jsonObject.getString("url");

                bitmap = getBitmapFromURL(picUrl);
            }
            catch (Exception e)
            {
                Log.v("1Watch", "e.printStackTrace() = " + e.toString());
            }

            return bitmap;
        }

        //param, progress, result
        @Override
        protected Bitmap doInBackground(Void... params)
        {
            Bitmap img = null;
            int tryCnt = 0;
            int maxTries = 5;
            // The counter starts at 0 and the test is <= 5, so up to six attempts are made before
            // giving up.
            while (img == null && tryCnt <= maxTries)
            {
                img = getGoogleImage();
                tryCnt++;
            }

            if (img == null)
            {
                // After six failures the launcher icon is decoded with this task's own context, so
                // the handler receives the icon instead of null.
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            super.onPostExecute(result);

            if (handler != null)
            {
                Message msg = new Message();
                msg.obj = result;
                // sendMessage queues the message for the handler's thread rather than running it
                // at once.
                handler.sendMessage(msg);
            }
        }
    }

    /*Google List*/
    public class Google_List extends AsyncTask<Void, String, ArrayList<ObjImage>>
    {
        private ProgressDialog mDialog = null;
        private Handler handler;
        private String searchTerm;
        private String imgSize = "standard_resolution";
        private ArrayList<ObjImage> objPics;
        private int start, numberOfPages, imgCnt;
        private String strDialogMsg;
        private boolean showDialog;
        private ProgressBar progressBar;

        private int twitterListMethod;

        public Google_List(String searchTerm, int imgCnt, String imgSize, ProgressBar progressBar, int start, int numberOfPages, ProgressDialog mDialog, Handler handler)
        {
            // Spaces become plus signs here, so the later replacement of spaces with %20 finds
            // none, and the term reaches the URL with plus signs.
            this.searchTerm = searchTerm.replace(" ", "+");
            this.imgCnt = imgCnt;
            this.imgSize = imgSize;
            this.progressBar = progressBar;
            this.start = start;
            this.numberOfPages = numberOfPages;
            this.mDialog = mDialog;
            this.handler = handler;
            objPics = new ArrayList<>();
        }

        protected void onPreExecute()
        {
            objPics.clear();

            if (progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            // A non-null dialog argument only switches dialogs on. The passed instance is replaced
            // by a new ProgressDialog built with the outer context.
            showDialog = mDialog != null;

            if (showDialog)
            {
                mDialog = ProgressDialog.show(context, "GOOGLE...", "Searching Google for " + searchTerm.replace("+", " ") + ". Please be patient...", true);
            }
        }

        @Override
        protected void onProgressUpdate(String... msg)
        {
            super.onProgressUpdate(msg);

            if (showDialog)
            {
                mDialog = ProgressDialog.show(context, "GOOGLE...", "Searching Google for " + searchTerm + ". Please be patient...", true);
            }
        }

        /**
         * Called once per page with that page's result count, so the bar starts again from zero
         * for every page.
         */
        private void prepProgress(int intMax)
        {
            if (progressBar != null)
            {
                progressBar.setProgress(0);
                progressBar.setMax(intMax);
            }
        }

        private void showProgress(int i)
        {
            if (progressBar != null)
            {
                progressBar.setProgress(i);
            }
        }

        private ArrayList<ObjImage> getImages()
        {
            // A fresh list is built here, so the result holds only this run's items.
            objPics = new ArrayList<ObjImage>();

            // Both bounds are inclusive, so numberOfPages + 1 pages are fetched. For start 0 and
            // numberOfPages 2 the pages are 0, 1 and 2, sent as start offsets 0, 8 and 16.
            for (int page = start; page <= start + numberOfPages; page++)
            {
                try
                {
                    int intPageId = page * 8;
                    Log.v("1Watch", "In SYNC TASK");
                    String _url = Constants.imageSearchUrl + "?v=1.0&q=" + searchTerm.replace(" ", "%20") + "&rsz=" + imgCnt + "&imgsz=" + imgSize + "&start=" + intPageId;

                    MyApplication.log(_url);

                    URL url = new URL(_url);
                    URLConnection connection = url.openConnection();
                    StringBuilder builder = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        builder.append(line);
                        Log.v("1Watch", "builder.append(line) = " + line);
                    }
                    reader.close();
                    JSONObject json = new JSONObject(builder.toString());
                    Log.v("1Watch", "json = " + json.toString());
                    JSONArray jsonArray = json.getJSONObject("responseData").getJSONArray("results");
                    Log.v("1Watch", "jsonArray.length() = " + jsonArray.length());

                    prepProgress(jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        showProgress(i);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.getString("titleNoFormatting");
                        String picUrl = jsonObject.getString("url");
                        Log.v("1Watch", "In Loop json picUrl = " + picUrl);

                        // Only the title and URL are taken from each entry; the picture itself is
                        // not downloaded here.
                        objPics.add(new ObjImage(1, title, picUrl));
                    }
                }
                catch (Exception e)
                {
                    // A failed page is logged and skipped, and later pages are still tried. The
                    // result can therefore hold fewer items than requested, or none.
                    Log.v("1Watch", "e.printStackTrace() = " + e.toString());
                }
            }

            return objPics;
        }
        //param, progress, result
        @Override
        protected ArrayList<ObjImage> doInBackground(Void... params)
        {
            return getImages();
        }

        @Override
        protected void onPostExecute(ArrayList<ObjImage> result)
        {
            super.onPostExecute(result);

            if (mDialog != null)
            {
                mDialog.cancel();
                mDialog.dismiss();
            }

            if (progressBar != null)
            {
                progressBar.setVisibility(View.GONE);
            }

            if (handler != null) {
                Message msg = new Message();
                msg.obj = result;
                // handleMessage runs the handler's code at once on this thread, unlike the
                // sendMessage used by GetGoogleImage, so the caller gets the list before
                // onPostExecute returns.
                handler.handleMessage(msg);
            }
        }
    }
}
