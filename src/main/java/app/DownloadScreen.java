package app;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/*
 * This screen shows the url of a session
 * that is being downloaded
 */
public class DownloadScreen extends Form {

	private StringItem urlItem;

	public DownloadScreen(CubasisMobile cb) {
		super(Translation.strings.DOWNLOAD_TITLE);
		try {
			urlItem = new StringItem("","");
			urlItem.setLabel(Translation.strings.DOWNLOADING);
			urlItem.setText("http://");
			append(urlItem);
		}
		catch(Exception e) {
			cb.alert(e.getMessage());
		}
	}

	/* display the url of the downloaded session */
	public void setUrl(String url) {
		urlItem.setText(url);
	}
 }
