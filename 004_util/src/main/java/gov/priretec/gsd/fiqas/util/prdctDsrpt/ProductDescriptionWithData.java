/*
 * Extends a product description with a map of named data values. Persistence in minutes is stored
 * under "pers" as an Integer and lengthens the valid time, and echo top is stored under "et" as a
 * Byte. Some constructors adopt the caller's map itself, so changes through either reference are
 * shared; others, and copy, fill their own map. combine merges the data of two descriptions that
 * match under the loose equals overload.
 */
package gov.priretec.gsd.fiqas.util.prdctDsrpt;

import gov.priretec.gsd.fiqas.util.time.DateTimeFactory;

import java.util.HashMap;
import java.util.Set;

import org.joda.time.DateTime;

public class ProductDescriptionWithData extends ProductDescription {
																		// standard data names
	public static final String persistenceStr = "pers";					// Integer
	public static final String etStr = "et";							// Byte
	
	protected HashMap<String, Object> dataMap = new HashMap<String, Object>();
	
	public ProductDescriptionWithData(String name, String issueStr, int leadInMin) {
		super(name, issueStr, leadInMin);
	}
	public ProductDescriptionWithData(String name, DateTime issueDt, int leadInMin) {
		super(name, issueDt, leadInMin);
	}
	/**
	 * Keeps the given map itself rather than copying its entries, as does the constructor taking a
	 * ProductDescription and a map.
	 */
	public ProductDescriptionWithData(String name, String qualifier, DateTime issueDt, int leadInMin, HashMap<String, Object> map) {
		super(name, qualifier, issueDt, leadInMin);
		dataMap = map;
	}
	public ProductDescriptionWithData(String name, DateTime issueDt, int leadInMin, String dataName, Object dataValue) {
		this(name, null, issueDt, leadInMin, dataName, dataValue);
	}
	public ProductDescriptionWithData(String name, DateTime issueDt, int leadInMin, HashMap<String, ? extends Object> map) {
		super(name, (String) null, issueDt, leadInMin);
		dataMap.putAll(map);
	}
	public ProductDescriptionWithData(String name, String qualifier, String issueString, int leadInMin, String dataName, Object dataValue) {
		this(name, qualifier, DateTimeFactory.newInstance(issueString), leadInMin, dataName, dataValue);
	}
	public ProductDescriptionWithData(String name, String qualifier, DateTime issueDt, int leadInMin, String dataName, Object dataValue) {
		super(name, qualifier, issueDt, leadInMin);
		addData(dataName, dataValue);
	}
	/**
	 * With a ProductDescription static type no data is copied, even when pd holds a
	 * ProductDescriptionWithData; only the four base fields are taken.
	 */
	public ProductDescriptionWithData(ProductDescription pd) {
		super(pd);
	}
	public ProductDescriptionWithData(ProductDescription pd, String qualifier) {
		super(pd, qualifier);
	}
	public ProductDescriptionWithData(ProductDescription pd, String dataName, Object dataValue) {
		this(pd.name, pd.qualifier, pd.issueDt, pd.leadInMin, dataName, dataValue);
	}
	public ProductDescriptionWithData(ProductDescription pd, String qualifier, String dataName, Object dataValue) {
		this(pd.name, qualifier, pd.issueDt, pd.leadInMin, dataName, dataValue);
	}
	public ProductDescriptionWithData(ProductDescription pd, HashMap<String, Object> map) {
		super(pd);
		dataMap = map;
	}
	/**
	 * Copies the entries into this object's own map but resets the qualifier to null, as do the
	 * other constructors that pass a null qualifier.
	 */
	public ProductDescriptionWithData(ProductDescriptionWithData pdd) {
		this(pdd, (String) null);
	}
	/**
	 * The copy is shallow: the data values themselves are shared with pdd.
	 */
	public ProductDescriptionWithData(ProductDescriptionWithData pdd, String qualifier) {
		super(pdd);
		setQualifier(qualifier);
		for (String key : pdd.getDataKeySet()) {
			addData(key, pdd.getData(key));
		}
	}
	public ProductDescriptionWithData(ProductDescriptionWithData pdd, String qualifier, String dataName, Object dataValue) {
		this(pdd, qualifier);
		addData(dataName, dataValue);
	}
	public ProductDescriptionWithData(ProductDescriptionWithData pdd, String dataName, Object dataValue) {
		this(pdd, (String)null, dataName, dataValue);
	}
	public ProductDescriptionWithData copy(DateTime issueDt) {
		return new ProductDescriptionWithData(this.name, this.qualifier, issueDt, this.leadInMin, new HashMap<String, Object>(this.dataMap));
	}
	public ProductDescriptionWithData addData(String dataName, Object data) {
		dataMap.put(dataName, data);
		return this;
	}
	public ProductDescriptionWithData addData(HashMap<String, ? extends Object> map) {
		dataMap.putAll(map);
		return this;
	}
	public Object setData(String dataName, Object data) {
		return dataMap.put(dataName, data);
	}
	public Object removeData(String dataName) {
		return dataMap.remove(dataName);
	}
	public ProductDescription getPd() {
		return new ProductDescription(this.name, this.qualifier, this.issueDt, this.leadInMin);
	}
	/**
	 * Returns null unless both base descriptions match under equals(ProductDescription). The
	 * result takes this object's base fields. For a key found in both maps, pdd's value wins
	 * because it is put last.
	 */
	public ProductDescriptionWithData combine(ProductDescriptionWithData pdd) {
		ProductDescription thisPd = this.getPd();
		if (!thisPd.equals(pdd.getPd()))
			return null;
		ProductDescriptionWithData newPdd = new ProductDescriptionWithData(thisPd);
		newPdd.dataMap.putAll(this.dataMap);
		newPdd.dataMap.putAll(pdd.dataMap);
		return newPdd;
	}
	/**
	 * The key set and the map from getDataMap are live views, so changing them alters this
	 * object's data, equality and hash.
	 */
	public Set<String> getDataKeySet() {
		return dataMap.keySet();
	}
	public Object getData(String key) {
		return dataMap.get(key);
	}
	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
	/**
	 * Reads an absent persistence as 0. A stored value that is not an Integer fails the cast. For
	 * 150 minutes the three getters give 150, hour 2 and minute 30.
	 */
	public int getPersistence() {
		Integer pers = (Integer) getData(persistenceStr);
		if (pers == null)
			return 0;
		else return pers;
	}
	public int getPersistenceHour() {
		Integer pers = (Integer) getData(persistenceStr);
		if (pers == null)
			return 0;
		else return pers / 60;
	}
	public int getPersistenceMin() {
		Integer pers = (Integer) getData(persistenceStr);
		if (pers == null)
			return 0;
		else return pers % 60;
	}
	public byte getEchoTop() {
		Byte et = (Byte) getData(etStr);
		if (et == null)
			return 0;
		else return et;
	}
	/**
	 * Counts the persistence too: issue 12:00, lead 60 and persistence 30 give 13:30.
	 */
	public DateTime getValidDt() {
		return issueDt.plusMinutes(leadInMin + getPersistence());
	}
	public ProductDescriptionWithData setPersistence(Integer persInMin) {
		setData(persistenceStr, persInMin);
		return this;
	}
	/**
	 * Narrows to byte, so values outside -128..127 wrap: 200 is stored as -56.
	 */
	public ProductDescriptionWithData setEchoTop(int et) {
		setEchoTop(new Byte((byte) et));
		return this;
	}
	public ProductDescriptionWithData setEchoTop(Byte et) {
		setData(etStr, et);
		return this;
	}
	public int removePersistence() {
		Integer pers = (Integer) removeData(persistenceStr);
		if (pers == null)
			return 0;
		else return pers;
	}
	/**
	 * Removes the whole entry yet returns only its full hours, so the leftover minutes are lost.
	 */
	public int removePersistenceHour() {
		Integer pers = (Integer) removeData(persistenceStr);
		if (pers == null)
			return 0;
		else return pers / 60;
	}
	public byte removeEchoTop() {
		Byte et = (Byte) removeData(etStr);
		if (et == null)
			return 0;
		else return et;
	}
	/**
	 * Data lines follow HashMap iteration order, which is unspecified.
	 */
	public String toString() {
		String dataString = "";
		for (String key : dataMap.keySet()) {
			dataString += String.format("\n                  %s: %s", key, dataMap.get(key));
		}
		return String.format("ProductDescriptonWithData(name: \"%s\"\n                  qualifier: \"%s\"\n                  issueDt: \"%s\"\n                  leadInMin: %d%s)\n",
				name, qualifier, DateTimeFactory.getDateTimeString(issueDt), leadInMin, dataString);
	}
	/**
	 * Adds only the key hashes, not the values, to the base hash. equals compares whole maps, so
	 * equal objects still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		if (dataMap != null && dataMap.size() > 0) {
			for (String key : dataMap.keySet())
				result += key.hashCode();
		}
		return prime * result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProductDescriptionWithData other = (ProductDescriptionWithData) obj;
		if (dataMap == null) {
			if (other.dataMap != null)
				return false;
		} else if (!dataMap.equals(other.dataMap))
			return false;
		return true;
	}
}
