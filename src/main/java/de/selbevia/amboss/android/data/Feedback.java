/*
 * Holds only the rating scale for feedback: positive, neutral or negative.
 */
package de.selbevia.amboss.android.data;

public class Feedback {

	public static enum FeedbackType {
		positive, neutral, negative;
	};
}
