package ralrerex.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A GFF entry with all the fields and attributes
 */
public class GenomeFeature {
	
	public String seqId; // id of the parent sequence
	public String source; // Free text field describing the prediction program, from which this features results.
	public String type; // Feature type
	public GenomeLocation location; // Location and strand orientation of a feature.
	public Double score; // Numeric value giving a prediction score.
	public Integer phase; // Frame information which is dependent on the contained feature-type, 0, 1 or 2 or null (used in CDS).
	public AttributeMap atts; // A list of tag-value pairs describing the feature.

	/**
	 * Generates an ID for a feature
	 */
	public interface IdManipulator {
		public String generateId(GenomeFeature gff);
	}
	
	/**
	 * Represents an attribute map
	 */
	public static class AttributeMap extends LinkedHashMap<String,String> {
		
		private static final long serialVersionUID = 4402328163996824120L;

		public AttributeMap() {
			super();
		}
		
		/**
		 * Construct a new map from attributes (9th column in GFF)
		 * @param attributes String of attributes, in form name1=att1;name2=att2...
		 */
		public AttributeMap(String attributes) {
			super();
			// A value starting with "#" gives an empty map.
			if(attributes.startsWith("#")) return;
			for(String att : attributes.split(";")) {
				// Pieces without "=" or with an empty value are dropped; a value keeps all text after
				// the first "=", and a literal "+" stays a "+".
				if(att.split("=").length>1) {
					String key = att.split("=")[0];
					// Values are percent-decoded here and re-encoded by toString, so reading and
					// writing the same line keeps escapes.
					String value = URLDecoder.decode(att.substring(att.indexOf('=')+1).replace("+", "%2B"));
					put(key,value);
				}
			}
		}
		
		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			Iterator<String> keyIterator = this.keySet().iterator();
			while(keyIterator.hasNext()) {
				String key = keyIterator.next();
				str.append(key).append("=");
				// Color is written raw so its comma-separated RGB stays readable.
				if(key.equals("color")) { // no need to use URL encoding on color attributes
					str.append(this.get(key));
				} else {
					str.append(URLEncoder.encode(this.get(key)).replace("+", "%20"));
				}
				if(keyIterator.hasNext()) str.append(";");
			}
			return str.toString();
		}
		
		public String toString(boolean doNotEscape) {
			if(doNotEscape) 
				return super.toString();
			else 
				return this.toString();
		}

		@Override
		public String put(String key, String value) {
			// A null key is reported and skipped, returning null.
			if(key==null) {System.err.println("no null attribute key allowed ("+key+"="+value+")");return null;}
			// A null value is stored as an empty string.
			if(value==null) {System.err.println("no null attribute value allowed ("+key+"="+value+")");return super.put(key, "");}
			return super.put(key, value);
		}
		
		public String setColor(Color col) {
			// Stored as "r,g,b", for example "255,0,0".
			return put("color", col.getRed()+","+col.getGreen()+","+col.getBlue());
		}
		
		public String get(String key, String defaultValue) {
			if(this.containsKey(key)) return this.get(key);
			return defaultValue;
		}
		
	}

	public GenomeFeature() {
		atts = new AttributeMap();
	}
	
	/**
	 * Construct a new GFF
	 * @param seqId Sequence id
	 * @param source Source
	 * @param type Type
	 * @param location Location
	 * @param id ID
	 * @param pseudo defines if the new feature is a pseudogene
	 */
	public GenomeFeature(String seqId, String source, String type, GenomeLocation location, String id, Boolean pseudo) {
		this.seqId = seqId;
		this.source = source;
		this.type = type;
		this.location = location;
		atts = new AttributeMap();
		if(id != null) atts.put("ID",id);
		if(pseudo != null) atts.put("pseudo",String.valueOf(pseudo));
	}
	
	/**
	 * Construct a new GFF from a GFF-tab-formated line
	 * @param gffLine A GFF-tab-formated line
	 */
	public GenomeFeature(String gffLine) throws Exception {
		// Expects at least nine tab-separated columns; fewer throws on array access.
		String[] arr = gffLine.split("\t");
		this.seqId = arr[0];
		this.source = arr[1];
		this.type = arr[2];
		// Columns 4 and 5 are the 1-based inclusive start and end.
		int from = Integer.valueOf(arr[3]);
		int to = Integer.valueOf(arr[4]);
		GenomeLocation.Strand strand = GenomeLocation.Strand.fromString(arr[6]);
		this.location = new GenomeLocation(from, to, strand, seqId);
		// "." marks an absent score or phase, kept as null.
		this.score = arr[5].equals(".") ? null : Double.valueOf(arr[5]);
		this.phase = arr[7].equals(".") ? null : Integer.valueOf(arr[7]);
		this.atts = new AttributeMap(arr[8]);
	}
	
	/**
	 * Convert from bed entry
	 */
	public GenomeFeature(String bedLine, String source) throws Exception {
		List<String> line = Lists.newArrayList(Splitter.on('\t').split(bedLine));
		this.seqId = line.get(0);
		// BED starts are 0-based and half-open, so adding 1 gives the 1-based inclusive GFF start;
		// 0-100 becomes 1-100.
		int from = Integer.parseInt(line.get(1)) + 1;
		int to = Integer.parseInt(line.get(2));
		GenomeLocation.Strand strand = GenomeLocation.Strand.fromString(line.get(5));
		this.location = new GenomeLocation(from, to, strand, seqId);
		this.atts = new AttributeMap(line.get(3));
		// Column 4 (the BED name) is parsed as attributes and column 5 must be numeric.
		this.score = Double.valueOf(line.get(4));
		this.source = source;
	}
	
	@Override
	public String toString() {
		return toGFFentry();
	}
	
	public String toGFFentry() {
		StringBuilder gff = new StringBuilder();
		// Missing seqId and source are written as placeholders so the line keeps its column count.
		gff.append(seqId!=null?seqId:"seqId").append("\t");
		gff.append(source!=null?source:"source").append("\t");
		gff.append(type).append("\t");
		gff.append(location.from).append("\t");
		gff.append(location.to).append("\t");
		gff.append(score!=null ? score : ".").append("\t");
		gff.append(location.strand).append("\t");
		gff.append(phase!=null ? phase : ".").append("\t");
		// A tab is added after the attributes too, so each line ends with a tab.
		gff.append(atts).append("\t");
		return gff.toString();
	}
	
	/**
	 * Converts GFF to a fasta entry
	 * @param forwardSequence The sequence of the chromosome that this GFF runs along (forward strand)
	 * @param setInitiatorMethionine Make initiator methionine out of the first codon?
	 * @param inclHeader include header ?
	 * @return A fasta sequence based on forwardSequence
	 */
	public String toFastaEntry(StringBuilder forwardSequence, boolean setInitiatorMethionine, boolean inclHeader) throws Exception{
		StringBuilder aa = GenomicsUtil.translate(location.getSequence(forwardSequence));
		// An empty translation returns an empty string, so the checks below never read an empty
		// builder.
		if(aa.length()==0) {System.out.println("WARN: no sequence generated for "+getID());return "";}
		// The first codon is forced to M, as an alternative start codon still reads as methionine.
		if(setInitiatorMethionine) aa.setCharAt(0, 'M');

		// remove stop codon
		if(aa.charAt(aa.length()-1) == '*') {
			aa.deleteCharAt(aa.length()-1);
		} else {
			System.out.println("WARN: no stop codon for "+getID());
		}

		// warn about internal stop codons
		if(aa.indexOf("*")>=0) {System.out.println("WARN: "+Utils.countChar(aa, '*')+" internal stop codon(s) for "+getID());}
		StringBuilder res = new StringBuilder();
		if(inclHeader) res.append(">").append(getID()).append(Utils.nl);
		res.append(aa);
		return res.toString();
	}
	
	
	/* ATTRIBUTE SHORTCUTS */
	
	public boolean hasAtt(String att) {
		return atts.containsKey(att);
	}
	
	public String getAtt(String att, String defaultValue) {
		return atts.get(att, defaultValue);
	}
	
	public String getAtt(String att) {
		return getAtt(att, null);
	}
	
	public String setAtt(String att, String value) {
		return atts.put(att, value);
	}
	
	/** Return the ID attribute of the GFF */
	public String getID() {
		return getAtt("ID");
	}

	/** Set the ID attribute of the GFF */
	public String setID(String id) {
		// One pair of surrounding double quotes is stripped before storing.
		if(id.startsWith("\"")&&id.endsWith("\"")) id = id.substring(1, id.length()-1); 
		return setAtt("ID", id);
	}

	public String setColor(Color color) {
		return atts.setColor(color);
	}
	
	/* COMPARATORS */
	
	public static Comparator<GenomeFeature> comparatorLength = new Comparator<GenomeFeature>() {
		@Override
		public int compare(GenomeFeature gff1, GenomeFeature gff2) {
			// Orders features by length alone, so features of equal length compare as equal.
			return Integer.valueOf(gff1.location.length()).compareTo(gff2.location.length());
		}
	};


}
