/*
 * Shows a bundled HTML asset in a transparent WebView, picking the page from the launching
 * intent's action and extras. onCreate sets up the view first, then PageLoadTask reads the asset
 * off the main thread. It either loads the text into the view or closes the screen when nothing
 * was read. Scripts in the page call back through the JSHandler object to open another screen or a
 * browser.
 */
package com.torrevio.mobile;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torrevio.mobile.strict.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class HtmlPage extends CoreActivity implements View.OnClickListener{
	public static final String PAGE_PRAMETER = "page";
	private static final String HTML_EXTENSION = ".html";
	private WebView pageView;
	/**
	 * Base URL given to loadDataWithBaseURL, so relative links, images and styles in the loaded
	 * HTML resolve inside the app's assets folder.
	 */
	public static final String ASSET_PATH="file:///android_asset/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_page);
		initPageView(getPageView());
		
		new PageLoadTask().execute(getPageView());
	}

	protected void initPageView(WebView pageView) {
		pageView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this object as the global named handler, and each method ends this
		// activity after launching the next screen.
		pageView.addJavascriptInterface(new JSHandler() {
			@Override
			@JavascriptInterface
			public void doAction(String action) {
				startActivity(Action.valueOf(action));
				finish();
			}
			
			@Override
			@JavascriptInterface
			public void startBrowser(String url) {
				Intent browse=new Intent(Intent.ACTION_VIEW);
				browse.setData(Uri.parse(url));
				HtmlPage.this.startActivity(browse);
				finish();
			}
		}, "handler");
		
		View home=findViewById(R.id.home);
		if (home!= null){
			home.setOnClickListener(this);
		}
		pageView.setBackgroundColor(Color.TRANSPARENT);
	}

	protected WebView getPageView() {
		if (pageView==null){
			pageView=(WebView)this.findViewById(R.id.web_view);
			pageView.setBackgroundColor(Color.TRANSPARENT);
		}
		return pageView;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.home){
			startActivity(getHomeIntent());
			finish();
		}
	}

	protected String getPageName(){
		return getIntent().getStringExtra(PAGE_PRAMETER);
	}
	
	private class PageLoadTask extends AsyncTask<WebView,String, String>{

		@Override
		protected String doInBackground(WebView... params) {
			String page = null;
			String action = getIntent().getAction();
			// Keeps only the text after the last dot, so an action such as a.b.SHOW_HTML becomes
			// SHOW_HTML for the enum lookup.
			action=action.substring(action.lastIndexOf('.')+1);
			switch (Action.valueOf(action)) {
			case SHOW_TEACHER:
				page="bio";
				break;
			case SHOW_HTML:
			// MAIN takes the same path as SHOW_HTML and reads the page name from the intent extra;
			// any other action leaves page null.
			case MAIN:
				page=getPageName();
			default:
				break;
			}
			try {
				if (page != null){
					// English pages sit at the asset root, and other languages are looked up in a
					// folder named by the language code. For example, fr gives fr/bio.html,
					// falling back to bio.html at the root when that file cannot be opened.
					String lang=Locale.getDefault().getLanguage();
					if (lang.equals(new Locale("en").getLanguage())){
						lang = "";
					}else{
						lang += File.separator;
					}

					try{
						page = Utils.streamToString(
								getAssets().open(lang + page + HTML_EXTENSION) );
					} catch (IOException e) {
						page = Utils.streamToString(
								getAssets().open(page + HTML_EXTENSION) );
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				page = null;
			}
			return page;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means no page was chosen for this action or it could not be read, so
			// there is nothing to show.
			if (result == null){
				finish();
			}else{
				getPageView().loadDataWithBaseURL(ASSET_PATH, result, "text/html", "UTF-8", "page.html");
			}
		}
	}
	
	public interface JSHandler {
		public void doAction(String action);
		public void startBrowser(String url);
	}
}
