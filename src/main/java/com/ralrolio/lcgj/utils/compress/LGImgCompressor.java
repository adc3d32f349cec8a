/*
 * Defines CompressResult, a Parcelable record that holds a result code, a path and a message so a
 * result can be passed between Android components.
 */
package com.ralrolio.lcgj.utils.compress;

import android.os.Parcel;
import android.os.Parcelable;

public class LGImgCompressor {

	private static LGImgCompressor instance = null;

	public static class CompressResult implements Parcelable{
		private int resultCode = 0;

		private String resultPath;

		private String resultMessage;

		public CompressResult() {

		}

		/**
		 * Reads in the same order writeToParcel writes (int, path, message); changing one order
		 * without the other misreads the parcel.
		 */
		protected CompressResult(Parcel in) {
			resultCode = in.readInt();
			resultPath = in.readString();
			resultMessage = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(resultCode);
			dest.writeString(resultPath);
			dest.writeString(resultMessage);
		}

		public static final Creator<CompressResult> CREATOR = new Creator<CompressResult>() {

			@Override
			public CompressResult[] newArray(int size) {
				return new CompressResult[size];
			}

			@Override
			public CompressResult createFromParcel(Parcel in) {
				return new CompressResult(in);
			}
		};

	}

}
