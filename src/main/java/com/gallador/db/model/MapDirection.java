/*
 * A route's data lives in three places: its fields, a private file holding the encoded polyline,
 * and a Parcel. setFilePath(Context) needs directionId and the polyline set first. A route loaded
 * with only its file path must call fetchPolyLine before the polyline is used. The bounding box is
 * four doubles, and the endpoints are kept both as names and as location text.
 */
package com.gallador.db.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A route ("jalur") drawn on the information map (map_direction table, /api/polylinebylatlng
 * items), sent to the map screen as a Parcelable. The table keeps only the path of a private file
 * that holds the encoded polyline: setFilePath(Context) writes the file, fetchPolyLine(Context)
 * reads it back. originLoc and destinationLoc are "lat,lng" text.
 */
public class MapDirection implements Parcelable {

	private static final String TAG = MapDirection.class.getSimpleName();
	/**
	 * A fixed charset means the file is read back in the same encoding it was written in, whatever
	 * the platform default is.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private String directionId;
	private String name;
	/**
	 * Null until it is set or fetched; setFilePath(Context) writes an empty file when it is null.
	 */
	private String polyineEncoded;
	private int type;
	private String updateTime;
	private double minLatitude;
	private double maxLatitude;
	private double minLongitude;
	private double maxLongitude;
	private String description;
	private String filePath;
	private String origin;
	private String destination;
	private String originLoc;
	private String destinationLoc;

	public MapDirection() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A new field needs the same
	 * slot in both methods, or every later value shifts.
	 */
	protected MapDirection(Parcel in) {
		directionId = in.readString();
		name = in.readString();
		polyineEncoded = in.readString();
		type = in.readInt();
		updateTime = in.readString();
		minLatitude = in.readDouble();
		maxLatitude = in.readDouble();
		minLongitude = in.readDouble();
		maxLongitude = in.readDouble();
		description = in.readString();
		filePath = in.readString();
		origin = in.readString();
		destination = in.readString();
		originLoc = in.readString();
		destinationLoc = in.readString();
	}

	/**
	 * Writes the encoded polyline to the private file "direction_<directionId>" and keeps that
	 * file's path. If the file can't be written, the path stays as it was.
	 */
	public void setFilePath(Context context) {
		// The file name depends only on directionId, so saving a route with the same id overwrites
		// the earlier file. A null id gives "direction_null".
		File file = new File(context.getFilesDir(), "direction_" + directionId);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write((polyineEncoded == null ? "" : polyineEncoded).getBytes(UTF_8));
			// Set only after write returns. A failure while closing in finally is only logged, so
			// the new path is kept even then.
			filePath = file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "setFilePath: " + e.toString());
		} finally {
			close(out);
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Reads the encoded polyline back from the file at filePath. A missing file leaves it as it
	 * was.
	 */
	public void fetchPolyLine(Context context) {
		// With no stored path there is nothing to read, so the polyline keeps its current value.
		if (filePath == null) {
			return;
		}
		InputStream in = null;
		try {
			File file = new File(filePath);
			in = new FileInputStream(file);
			// The buffer is sized from the file's length. The loop repeats because one read may
			// return fewer bytes than asked; a 10-byte file read as 6 and then 4 fills in two
			// passes. It stops early at end of stream and decodes only the bytes actually read.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			polyineEncoded = new String(data, 0, read, UTF_8);
		} catch (IOException e) {
			Log.e(TAG, "fetchPolyLine: " + e.toString());
		} finally {
			close(in);
		}
	}

	/**
	 * Close errors are logged and swallowed, so they never replace the outcome of the read or
	 * write.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public String getDirectionId() {
		return directionId;
	}

	public void setDirectionId(String directionId) {
		this.directionId = directionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPolyineEncoded() {
		return polyineEncoded;
	}

	public void setPolyineEncoded(String polyineEncoded) {
		this.polyineEncoded = polyineEncoded;
	}

	/**
	 * Route kind; the map colours 1 and 2 apart from the others.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public double getMinLatitude() {
		return minLatitude;
	}

	public void setMinLatitude(double minLatitude) {
		this.minLatitude = minLatitude;
	}

	public double getMaxLatitude() {
		return maxLatitude;
	}

	public void setMaxLatitude(double maxLatitude) {
		this.maxLatitude = maxLatitude;
	}

	public double getMinLongitude() {
		return minLongitude;
	}

	public void setMinLongitude(double minLongitude) {
		this.minLongitude = minLongitude;
	}

	public double getMaxLongitude() {
		return maxLongitude;
	}

	public void setMaxLongitude(double maxLongitude) {
		this.maxLongitude = maxLongitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getOriginLoc() {
		return originLoc;
	}

	public void setOriginLoc(String originLoc) {
		this.originLoc = originLoc;
	}

	public String getDestinationLoc() {
		return destinationLoc;
	}

	public void setDestinationLoc(String destinationLoc) {
		this.destinationLoc = destinationLoc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the order the Parcel constructor reads. The polyline travels in the parcel along
	 * with the file path, so the receiver gets whatever polyline the sender held without reading
	 * the file.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(directionId);
		dest.writeString(name);
		dest.writeString(polyineEncoded);
		dest.writeInt(type);
		dest.writeString(updateTime);
		dest.writeDouble(minLatitude);
		dest.writeDouble(maxLatitude);
		dest.writeDouble(minLongitude);
		dest.writeDouble(maxLongitude);
		dest.writeString(description);
		dest.writeString(filePath);
		dest.writeString(origin);
		dest.writeString(destination);
		dest.writeString(originLoc);
		dest.writeString(destinationLoc);
	}

	/**
	 * Android finds this public static field by name to rebuild a MapDirection, and it hands each
	 * Parcel to the protected constructor.
	 */
	public static final Creator<MapDirection> CREATOR = new Creator<MapDirection>() {
		@Override
		public MapDirection createFromParcel(Parcel in) {
			return new MapDirection(in);
		}

		@Override
		public MapDirection[] newArray(int size) {
			return new MapDirection[size];
		}
	};
}
