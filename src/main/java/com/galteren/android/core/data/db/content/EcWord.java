/*
 * Holds one word record: ids linking it to instance, root, head and root-definition records, plus
 * spelling, pronunciation, definition and example text, part of speech, band, a study flag, an
 * audio link and a localized definition. create fills a new or existing instance from a JSON
 * object. equals and hashCode compare the same fifteen data fields, while show_word only changes
 * what getShow_word returns.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;
import com.galteren.android.core.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EcWord implements Serializable
{

	/**
	 * Keeping this value fixed keeps instances serialized earlier readable; changing it makes
	 * those earlier forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1608498853446604585L;

	/**
	 * create never sets wordId; only the constructors and setWordId do.
	 */
	private Long wordId;
	
	private Long wordInstanceId;

	private Long wordRootId;

	private Long wordHeadId;

	private String orthography;

	private String wordRootOrthography;

	private String pronunciation;

	private Integer cambridgeBand;

	private String definition;

	private Long wordRootDefinitionId;

	private String example;

	private String partOfSpeech;

	private Boolean isStudiable;

	private String audioUrl;

	private String localizedDefinition;
	
	/**
	 * Stays null until set, and takes no part in equals or hashCode.
	 */
	private String show_word;
	

	/** The word as a tap on it set it; until then the word itself (its orthography). */
	public String getShow_word() {
		// With show_word null and orthography "run" this returns "run"; after setShow_word("ran")
		// it returns "ran". If both are null it returns null.
		return show_word != null ? show_word : orthography;
	}

	public void setShow_word(String show_word) {
		this.show_word = show_word;
	}

	public EcWord()
	{
	}

	public EcWord(Long wordId)
	{
		this.wordId = wordId;
	}

	/**
	 * The only constructor that also sets show_word.
	 */
	public EcWord(Long wordId, Long wordInstanceId, Long wordRootId, Long wordHeadId, String orthography, String wordRootOrthography, String pronunciation, Integer cambridgeBand, String definition, Long wordRootDefinitionId, String example, String partOfSpeech, Boolean isStudiable, String audioUrl, String localizedDefinition, String show_word) {
		this.wordId = wordId;
		this.wordInstanceId = wordInstanceId;
		this.wordRootId = wordRootId;
		this.wordHeadId = wordHeadId;
		this.orthography = orthography;
		this.wordRootOrthography = wordRootOrthography;
		this.pronunciation = pronunciation;
		this.cambridgeBand = cambridgeBand;
		this.definition = definition;
		this.wordRootDefinitionId = wordRootDefinitionId;
		this.example = example;
		this.partOfSpeech = partOfSpeech;
		this.isStudiable = isStudiable;
		this.audioUrl = audioUrl;
		this.localizedDefinition = localizedDefinition;
		this.show_word = show_word;
	}
	
	/**
	 * Leaves show_word null, so getShow_word falls back to orthography.
	 */
	public EcWord(Long wordId, Long wordInstanceId, Long wordRootId, Long wordHeadId, String orthography, String wordRootOrthography, String pronunciation, Integer cambridgeBand, String definition, Long wordRootDefinitionId, String example, String partOfSpeech, Boolean isStudiable, String audioUrl, String localizedDefinition) {
		this.wordId = wordId;
		this.wordInstanceId = wordInstanceId;
		this.wordRootId = wordRootId;
		this.wordHeadId = wordHeadId;
		this.orthography = orthography;
		this.wordRootOrthography = wordRootOrthography;
		this.pronunciation = pronunciation;
		this.cambridgeBand = cambridgeBand;
		this.definition = definition;
		this.wordRootDefinitionId = wordRootDefinitionId;
		this.example = example;
		this.partOfSpeech = partOfSpeech;
		this.isStudiable = isStudiable;
		this.audioUrl = audioUrl;
		this.localizedDefinition = localizedDefinition;
	}

	public Long getWordId()
	{
		return wordId;
	}

	public void setWordId(Long wordId)
	{
		this.wordId = wordId;
	}
	
	

	public Long getWordInstanceId() {
		return wordInstanceId;
	}

	public void setWordInstanceId(Long wordInstanceId) {
		this.wordInstanceId = wordInstanceId;
	}

	public Long getWordRootId()
	{
		return wordRootId;
	}

	public void setWordRootId(Long wordRootId)
	{
		this.wordRootId = wordRootId;
	}

	public Long getWordHeadId()
	{
		return wordHeadId;
	}

	public void setWordHeadId(Long wordHeadId)
	{
		this.wordHeadId = wordHeadId;
	}

	public String getOrthography()
	{
		return orthography;
	}

	public void setOrthography(String orthography)
	{
		this.orthography = orthography;
	}

	public String getWordRootOrthography()
	{
		return wordRootOrthography;
	}

	public void setWordRootOrthography(String wordRootOrthography)
	{
		this.wordRootOrthography = wordRootOrthography;
	}

	public String getPronunciation()
	{
		return pronunciation;
	}

	public void setPronunciation(String pronunciation)
	{
		this.pronunciation = pronunciation;
	}

	public Integer getCambridgeBand()
	{
		return cambridgeBand;
	}

	public void setCambridgeBand(Integer cambridgeBand)
	{
		this.cambridgeBand = cambridgeBand;
	}

	public String getDefinition()
	{
		return definition;
	}

	public void setDefinition(String definition)
	{
		this.definition = definition;
	}

	public Long getWordRootDefinitionId()
	{
		return wordRootDefinitionId;
	}

	public void setWordRootDefinitionId(Long wordRootDefinitionId)
	{
		this.wordRootDefinitionId = wordRootDefinitionId;
	}

	public String getExample()
	{
		return example;
	}

	public void setExample(String example)
	{
		this.example = example;
	}

	public String getPartOfSpeech()
	{
		return partOfSpeech;
	}

	public void setPartOfSpeech(String partOfSpeech)
	{
		this.partOfSpeech = partOfSpeech;
	}

	public Boolean getIsStudiable()
	{
		return isStudiable;
	}

	public void setIsStudiable(Boolean isStudiable)
	{
		this.isStudiable = isStudiable;
	}

	public String getAudioUrl()
	{
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl)
	{
		this.audioUrl = audioUrl;
	}

	public String getLocalizedDefinition()
	{
		return localizedDefinition;
	}

	public void setLocalizedDefinition(String localizedDefinition)
	{
		this.localizedDefinition = localizedDefinition;
	}
	
	/**
	 * Fills the given word (or a new one if null) from a word JSON object.
	 */
	public static EcWord create(EcWord ecWord, JSONObject wordJson) throws JSONException
	{
		// A null argument gets a new instance; otherwise the given word is changed in place and
		// that same object is returned.
		if (ecWord == null) {
			ecWord = new EcWord();
		}
		
		// JSON keys spell "ID" and "URL" in capitals, unlike the field names. Each lookup passes
		// null as its default value except isStudiable, and any field already set is overwritten.
		ecWord.setWordInstanceId(JsonUtil.optLong(wordJson, "wordInstanceID", null));
		ecWord.setWordRootId(JsonUtil.optLong(wordJson, "wordRootID", null));
		ecWord.setWordHeadId(JsonUtil.optLong(wordJson,  "wordHeadID", null));
		ecWord.setOrthography(JsonUtil.optString(wordJson, "orthography", null));
		ecWord.setWordRootOrthography(JsonUtil.optString(wordJson, "wordRootOrthography", null));
		ecWord.setPronunciation(JsonUtil.optString(wordJson, "pronunciation", null));
		ecWord.setCambridgeBand(JsonUtil.optInt(wordJson, "cambridgeBand", null));
		ecWord.setDefinition(JsonUtil.optString(wordJson, "definition", null));
		ecWord.setWordRootDefinitionId(JsonUtil.optLong(wordJson, "wordRootDefinitionID", null));
		ecWord.setExample(JsonUtil.optString(wordJson, "example", null));
		ecWord.setPartOfSpeech(JsonUtil.optString(wordJson, "partOfSpeech", null));
		// Passes false rather than null as the default, unlike every other field here.
		ecWord.setIsStudiable(JsonUtil.optBoolean(wordJson, "isStudiable", false));
		ecWord.setAudioUrl(JsonUtil.optString(wordJson, "audioURL", null));
		ecWord.setLocalizedDefinition(JsonUtil.optString(wordJson, "localizedDefinition", null));

		// wordId and show_word are left untouched, so a word passed in keeps its own values for
		// them.
		return ecWord;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		// A reference to this same object is equal at once; null fails the instanceof test below
		// and stays false.
		if ((other != null) && (other == this)) {
			isEqual = true;
		} else if ((other instanceof EcWord) && (other.getClass() == getClass())) {
			// The getClass check keeps a subclass instance from equalling an EcWord with the same
			// fields, which keeps equals symmetric.
			EcWord otherWord = (EcWord) other;
			// Two words that differ only in show_word compare equal, since show_word is not
			// appended.
			isEqual = (new EqualsBuilder()
					.append(wordId, otherWord.wordId)
					.append(wordInstanceId, otherWord.wordInstanceId)
					.append(wordRootId, otherWord.wordRootId)
					.append(wordHeadId, otherWord.wordHeadId)
					.append(orthography, otherWord.orthography)
					.append(wordRootOrthography, otherWord.wordRootOrthography)
					.append(pronunciation, otherWord.pronunciation)
					.append(cambridgeBand, otherWord.cambridgeBand)
					.append(definition, otherWord.definition)
					.append(wordRootDefinitionId, otherWord.wordRootDefinitionId)
					.append(example, otherWord.example)
					.append(partOfSpeech, otherWord.partOfSpeech)
					.append(isStudiable, otherWord.isStudiable)
					.append(audioUrl, otherWord.audioUrl)
					.append(localizedDefinition, otherWord.localizedDefinition)
					.isEquals());
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Uses the same fifteen fields as equals, so equal words hash alike; changing any of them
		// while the word sits in a hash-based set or map changes its hash.
		return (new HashCodeBuilder()
				.append(wordId)
				.append(wordInstanceId)
				.append(wordRootId)
				.append(wordHeadId)
				.append(orthography)
				.append(wordRootOrthography)
				.append(pronunciation)
				.append(cambridgeBand)
				.append(definition)
				.append(wordRootDefinitionId)
				.append(example)
				.append(partOfSpeech)
				.append(isStudiable)
				.append(audioUrl)
				.append(localizedDefinition)
				.toHashCode());
	}
}
