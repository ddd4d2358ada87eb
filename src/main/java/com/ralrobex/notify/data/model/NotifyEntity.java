/*
 * An immutable value object sent through a Parcel: writeToParcel and the Parcel constructor handle
 * the fields one by one in the same fixed order (package, id, title, text, time).
 */
package com.ralrobex.notify.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notification kept by the notify box: the package that posted it, its id, title, text and
 * post time.
 */
public class NotifyEntity implements Parcelable {

	private final String packageName;
	private final int id;
	private final String title;
	/**
	 * Title and text can be null when the notification lacks those extras; Parcel's string methods
	 * carry null through.
	 */
	private final String text;
	private final long time;

	public NotifyEntity(String packageName, int id, String title, String text, long time) {
		this.packageName = packageName;
		this.id = id;
		this.title = title;
		this.text = text;
		this.time = time;
	}

	/**
	 * Must read in exactly the order writeToParcel writes; reordering either side would put values
	 * into the wrong fields.
	 */
	protected NotifyEntity(Parcel in) {
		packageName = in.readString();
		id = in.readInt();
		title = in.readString();
		text = in.readString();
		time = in.readLong();
	}

	public String getPackageName() {
		return packageName;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeLong(time);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NotifyEntity> CREATOR = new Creator<NotifyEntity>() {
		@Override
		public NotifyEntity createFromParcel(Parcel in) {
			return new NotifyEntity(in);
		}

		@Override
		public NotifyEntity[] newArray(int size) {
			return new NotifyEntity[size];
		}
	};
}
