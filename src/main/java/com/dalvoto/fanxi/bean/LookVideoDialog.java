/*
 * Models one video dialog lesson as loaded data: descriptive text, difficulty, view counts, dates
 * and many media URLs, plus a list of lines, each with its own list of words. DialogLines and
 * Words are inner classes nested in this class, so the data runs from dialog to lines to words.
 * Every field is public and also has a getter and setter. Nothing is validated or computed, and
 * all lists and strings stay null until set.
 */
package com.dalvoto.fanxi.bean;

import java.util.List;

/**
 * 看视频情景
 *
 */
public class LookVideoDialog {
	/**
	 * A long, while ProgressInfo keeps a dialog ID as int and StudyInfo as String. Moving this
	 * value into those needs either a narrowing cast, which drops bits above the int range, or a
	 * string conversion.
	 */
	public long dialogID;
	public String title;
	public String description;
	public int difficulty;
	/**
	 * Duration and both dates are kept as raw strings; nothing here parses them, so any format
	 * checks belong to the code that reads them.
	 */
	public String duration;
	public String dateModified;
	public String dateFirstPublished;
	/**
	 * The monthly count is an int and the total a long, so only the total is sized for counts
	 * above Integer.MAX_VALUE.
	 */
	public int viewCountsMonthly;
	public long viewCountsTotal;
	public int popularityWeight;
	/**
	 * Each URL field stores the text as given, with no check for format or presence; a missing one
	 * reads as null.
	 */
	public String slowSpeakAudioURL;
	public String dialogURL;
	public String thumbnailURL;
	public String featurePictureURL;
	public String demoPictureURL;
	public String videoDetailsURL;
	public String seriesThumbnailURL;
	public String dialogM4aAudioURL;
	public String smallVideoURL;
	public String mediumVideoURL;
	public String largeVideoURL;
	public String promotionalDialog;
	public String difficultyLevelDescription;
	/**
	 * The only field starting with a capital letter. Its setter takes h264VideoURL and assigns
	 * without this, which works because Java names are case-sensitive.
	 */
	public String H264VideoURL;
	
	/**
	 * Getters and setters reach the same storage as the public fields, so a write through either
	 * is seen by the other.
	 */
	public long getDialogID() {
		return dialogID;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public String getDateFirstPublished() {
		return dateFirstPublished;
	}

	public void setDateFirstPublished(String dateFirstPublished) {
		this.dateFirstPublished = dateFirstPublished;
	}

	public int getViewCountsMonthly() {
		return viewCountsMonthly;
	}

	public void setViewCountsMonthly(int viewCountsMonthly) {
		this.viewCountsMonthly = viewCountsMonthly;
	}

	public long getViewCountsTotal() {
		return viewCountsTotal;
	}

	public void setViewCountsTotal(long viewCountsTotal) {
		this.viewCountsTotal = viewCountsTotal;
	}

	public int getPopularityWeight() {
		return popularityWeight;
	}

	public void setPopularityWeight(int popularityWeight) {
		this.popularityWeight = popularityWeight;
	}

	public String getSlowSpeakAudioURL() {
		return slowSpeakAudioURL;
	}

	public void setSlowSpeakAudioURL(String slowSpeakAudioURL) {
		this.slowSpeakAudioURL = slowSpeakAudioURL;
	}

	public String getDialogURL() {
		return dialogURL;
	}

	public void setDialogURL(String dialogURL) {
		this.dialogURL = dialogURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getFeaturePictureURL() {
		return featurePictureURL;
	}

	public void setFeaturePictureURL(String featurePictureURL) {
		this.featurePictureURL = featurePictureURL;
	}

	public String getDemoPictureURL() {
		return demoPictureURL;
	}

	public void setDemoPictureURL(String demoPictureURL) {
		this.demoPictureURL = demoPictureURL;
	}

	public String getVideoDetailsURL() {
		return videoDetailsURL;
	}

	public void setVideoDetailsURL(String videoDetailsURL) {
		this.videoDetailsURL = videoDetailsURL;
	}

	public String getSeriesThumbnailURL() {
		return seriesThumbnailURL;
	}

	public void setSeriesThumbnailURL(String seriesThumbnailURL) {
		this.seriesThumbnailURL = seriesThumbnailURL;
	}

	public String getDialogM4aAudioURL() {
		return dialogM4aAudioURL;
	}

	public void setDialogM4aAudioURL(String dialogM4aAudioURL) {
		this.dialogM4aAudioURL = dialogM4aAudioURL;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller alter this dialog's
	 * lines. It is null until setDialogLines or a direct assignment sets it.
	 */
	public List<DialogLines> getDialogLines() {
		return dialogLines;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through here.
	 */
	public void setDialogLines(List<DialogLines> dialogLines) {
		this.dialogLines = dialogLines;
	}
	
	public List<DialogLines> dialogLines;
	
	public String getSmallVideoURL() {
		return smallVideoURL;
	}

	public void setSmallVideoURL(String smallVideoURL) {
		this.smallVideoURL = smallVideoURL;
	}

	public String getMediumVideoURL() {
		return mediumVideoURL;
	}

	public void setMediumVideoURL(String mediumVideoURL) {
		this.mediumVideoURL = mediumVideoURL;
	}

	public String getLargeVideoURL() {
		return largeVideoURL;
	}

	public void setLargeVideoURL(String largeVideoURL) {
		this.largeVideoURL = largeVideoURL;
	}
	
	public String getPromotionalDialog() {
		return promotionalDialog;
	}

	public void setPromotionalDialog(String promotionalDialog) {
		this.promotionalDialog = promotionalDialog;
	}

	public String getDifficultyLevelDescription() {
		return difficultyLevelDescription;
	}

	public void setDifficultyLevelDescription(String difficultyLevelDescription) {
		this.difficultyLevelDescription = difficultyLevelDescription;
	}

	public String getH264VideoURL() {
		return H264VideoURL;
	}

	public void setH264VideoURL(String h264VideoURL) {
		H264VideoURL = h264VideoURL;
	}
	/**
	 * A non-static inner class, so every instance holds a hidden reference to a LookVideoDialog.
	 * It must be created with an enclosing one, as dialog.new DialogLines(), and code without a
	 * dialog instance cannot use a plain new.
	 */
	public class DialogLines{
		
		public long dialogLineID;
		/**
		 * Sequence is stored as given, and the order of the dialogLines list is not tied to it, so
		 * code that needs lines in sequence order must sort them.
		 */
		public int sequence;
		public String transcript;
		public String translation;
		public String videoURL;
		public String thumbnailURL;
		/**
		 * Cue and slow-speak bounds are longs with no check that start comes before end or that
		 * the slow-speak range lies inside the cue.
		 */
		public long cueStart;
		public long cueEnd;
		public long slowSpeakStart;
		public long slowSpeakEnd;
		public int pointsMax;
		/**
		 * The words of this line; null until set, and getWords hands back the same list, not a
		 * copy.
		 */
		public List<Words> words;
		
		
		public long getDialogLineID() {
			return dialogLineID;
		}
		
		public void setDialogLineID(long dialogLineID) {
			this.dialogLineID = dialogLineID;
		}
		
		public int getSequence() {
			return sequence;
		}
		
		public void setSequence(int sequence) {
			this.sequence = sequence;
		}
		
		public String getTranscript() {
			return transcript;
		}
		
		public void setTranscript(String transcript) {
			this.transcript = transcript;
		}
		
		public String getTranslation() {
			return translation;
		}
		
		public void setTranslation(String translation) {
			this.translation = translation;
		}
		
		public String getVideoURL() {
			return videoURL;
		}
		
		public void setVideoURL(String videoURL) {
			this.videoURL = videoURL;
		}
		
		public String getThumbnailURL() {
			return thumbnailURL;
		}
		
		public void setThumbnailURL(String thumbnailURL) {
			this.thumbnailURL = thumbnailURL;
		}
		
		public long getCueStart() {
			return cueStart;
		}
		
		public void setCueStart(long cueStart) {
			this.cueStart = cueStart;
		}
		
		public long getCueEnd() {
			return cueEnd;
		}
		
		public void setCueEnd(long cueEnd) {
			this.cueEnd = cueEnd;
		}
		
		public long getSlowSpeakStart() {
			return slowSpeakStart;
		}
		
		public void setSlowSpeakStart(long slowSpeakStart) {
			this.slowSpeakStart = slowSpeakStart;
		}
		
		public long getSlowSpeakEnd() {
			return slowSpeakEnd;
		}
		
		public void setSlowSpeakEnd(long slowSpeakEnd) {
			this.slowSpeakEnd = slowSpeakEnd;
		}
		
		public int getPointsMax() {
			return pointsMax;
		}
		
		public void setPointsMax(int pointsMax) {
			this.pointsMax = pointsMax;
		}
		
		public List<Words> getWords() {
			return words;
		}
		
		public void setWords(List<Words> words) {
			this.words = words;
		}
		
			
}
	/**
	 * Also an inner class of LookVideoDialog, not of DialogLines. DialogLines can therefore name
	 * it directly, and a Words instance needs an enclosing dialog, not a line.
	 */
	public class Words{
		/**
		 * Three separate long IDs for this occurrence, its head and its root; the root's text is
		 * in wordRootOrthography and its definition ID in wordRootDefinitionID.
		 */
		public long wordInstanceID;
		public long wordHeadID;
		public long wordRootID;
		public String orthography;
		public String wordRootOrthography;
		public String pronunciation;
		public String definition;
		public long wordRootDefinitionID;
		public String example;
		public String partOfSpeech;
		public String audioURL;
		public int sequence;
		/**
		 * Defaults to false, so a word counts as included unless something sets excluded to true;
		 * its getter uses the isExcluded form for booleans.
		 */
		public boolean excluded;
		
		public long getWordInstanceID() {
			return wordInstanceID;
		}
		
		public void setWordInstanceID(long wordInstanceID) {
			this.wordInstanceID = wordInstanceID;
		}
			
		public long getWordHeadID() {
			return wordHeadID;
		}
		
		public void setWordHeadID(long wordHeadID) {
			this.wordHeadID = wordHeadID;
		}
		
		public long getWordRootID() {
			return wordRootID;
		}
		
		public void setWordRootID(long wordRootID) {
			this.wordRootID = wordRootID;
		}
		
		public String getOrthography() {
			return orthography;
		}
		
		public void setOrthography(String orthography) {
			this.orthography = orthography;
		}
		
		public String getWordRootOrthography() {
			return wordRootOrthography;
		}
		
		public void setWordRootOrthography(String wordRootOrthography) {
			this.wordRootOrthography = wordRootOrthography;
		}
		
		public String getPronunciation() {
			return pronunciation;
		}
		
		public void setPronunciation(String pronunciation) {
			this.pronunciation = pronunciation;
		}
		
		public String getDefinition() {
			return definition;
		}
		
		public void setDefinition(String definition) {
			this.definition = definition;
		}
		
		public long getWordRootDefinitionID() {
			return wordRootDefinitionID;
		}
		
		public void setWordRootDefinitionID(long wordRootDefinitionID) {
			this.wordRootDefinitionID = wordRootDefinitionID;
		}
		
		public String getExample() {
			return example;
		}
		
		public void setExample(String example) {
			this.example = example;
		}
		
		public String getPartOfSpeech() {
			return partOfSpeech;
		}
		
		public void setPartOfSpeech(String partOfSpeech) {
			this.partOfSpeech = partOfSpeech;
		}
		
		public String getAudioURL() {
			return audioURL;
		}
		
		public void setAudioURL(String audioURL) {
			this.audioURL = audioURL;
		}
		
		public int getSequence() {
			return sequence;
		}
		
		public void setSequence(int sequence) {
			this.sequence = sequence;
		}
		
		public boolean isExcluded() {
			return excluded;
		}
		
		public void setExcluded(boolean excluded) {
			this.excluded = excluded;
		}
	}
}
