/*
 * Holds one image record: a type code, a title and a URL. Depending on which constructor built it,
 * it also holds either a local bitmap with its file path or remote profile fields, and fields a
 * constructor does not take stay null. Ordering compares URLs ignoring case. Serialization writes
 * every field except the bitmap, and reading decodes the bitmap again from filePath, so the image
 * only comes back when filePath points to a decodable file.
 */
package altezo.com.codewatch.objs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjImage implements Serializable, Comparable<ObjImage>{

	private int intImageType;
	private String title;
	private String imageurl;
	/**
	 * Not serialized (Bitmap is not Serializable); after deserialization, this is replaced by
	 * decoding filePath.
	 */
	private transient Bitmap bitmap;
	private String filePath;
	private String id = null;
	private String userName = null;
	private String bio = null;
	private String website = null;
	private String full_name = null;
	private String created_time = null;
	private String profile_picture = null;

	/**
	 * Leaves bitmap, filePath and all profile fields null.
	 */
	public ObjImage(int pImageType, String pTitle, String pImageUrl) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
	}
	/**
	 * Keeps the given bitmap in memory, but it survives serialization only through pFilePath.
	 */
	public ObjImage(int pImageType, String pTitle, String pImageUrl, Bitmap pBitmap, String pFilePath) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		bitmap = pBitmap;
		filePath = pFilePath;
	}
	public ObjImage(int pImageType, String pTitle, String pImageUrl, String pFilePath) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		bitmap = null;
		filePath = pFilePath;
	}

	public ObjImage(int pImageType, String pTitle, String pImageUrl, String pImageId, String pCreated_Time) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		id = pImageId;
		created_time = pCreated_Time;
	}

	public ObjImage(int pImageType, String pTitle, String pImageUrl, String pImageId, String pUsername, String pProfilePicture) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		id = pImageId;
		userName = pUsername;
		profile_picture = pProfilePicture;
	}

	public ObjImage(int pImageType, String pTitle, String pImageUrl, String pImageId, String pUsername, String pProfilePicture, String pCreated_Time) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		id = pImageId;
		userName = pUsername;
		profile_picture = pProfilePicture;
		created_time = pCreated_Time;
	}


	public ObjImage(int pImageType, String pTitle, String pImageUrl, String pImageId, String pUserName, String pBio, String pWebsite, String pFull_Name) {
		intImageType = pImageType;
		title = pTitle;
		imageurl = pImageUrl;
		id = pImageId;
		userName = pUserName;
		bio = pBio;
		website = pWebsite;
		full_name = pFull_Name;
	}
	
	public int getImageType() {
		return intImageType;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageurl;
	}

	/**
	 * Decimal text of the URL's String hash, which can start with a minus sign. imageurl must be
	 * non-null.
	 */
	public String getHashCode() {
		return String.valueOf(imageurl.hashCode());
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getFile() { return filePath; }

	public String getImageId() { return id ; }

	public String getUserName() {
		return userName;
	}

	public String getBio() {
		return bio;
	}

	public String getWebsite() {
		return website;
	}

	public String getFullName() {
		return full_name;
	}

	public String getCreatedTime() {
		return created_time;
	}

	public String getProfilePicture() {
		return profile_picture;
	}
	/**
	 * Compares URLs ignoring case: B.png against a.png compares b.png with a.png and returns a
	 * positive value. A null URL on this side throws IllegalArgumentException, and a null URL on
	 * obj throws NullPointerException.
	 */
	@Override public int compareTo(ObjImage obj) {
		if(imageurl!=null) {
			return imageurl.toLowerCase().compareTo(obj.getImageUrl().toLowerCase());
		} else {
			throw new IllegalArgumentException();
		} }
	/**
	 * Writes the default form only, so the fields written are exactly the non-transient ones.
	 * readObject below relies on filePath being among them.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// the bitmap is not serialized, reload it from its file
		bitmap = BitmapFactory.decodeFile(filePath);
	}
}
