package norvetro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuechuaSuffixParser {

	//---------- suffix parser class ------------------------------
	private Hashtable<String, Vector<Suffix>>  hashOfSuffixes = null;
	private Hashtable<String, Vector<Stem>>    hashOfStems = null;
	
	
	//---------- constructor ------------------------------
    public QuechuaSuffixParser() {
	    hashOfSuffixes = new Hashtable<String, Vector<Suffix>>();
	    hashOfStems = new Hashtable<String, Vector<Stem>>();
    }
    
	
    //---------- readStemDataFile --------------------------------
    public void readStemDataFile(String stemDataFileName) {
	
	int DEBUG = 0;
	if (DEBUG > 0) {		
	    System.out.println("reading the stem data file and building the hashOfStems data structure");
	}
	
	// create strings of regular expressions
	// to match the stem lines, the comment lines and the blank lines
	// in the stem data file
	Pattern stemDataPattern = Pattern.compile("^\\s*([^,\\s]+)\\s*,\\s*([^,\\s]+)\\s*,\\s*(.*)\\s*$");
	Pattern commentPattern = Pattern.compile("^\\s*#");
	Pattern blankLinePattern = Pattern.compile("^\\s*$");
	Matcher commentMatcher, blankLineMatcher, stemDataMatcher;
	Boolean stemDataWellFormated;

	try {
	    
	    BufferedReader br = 
		new BufferedReader(new InputStreamReader(new FileInputStream(stemDataFileName)));
	    
			
	    String line = null;
	    while ((line = br.readLine()) != null) {
		if (DEBUG > 0) {
		    System.out.print("\n\nline: ");
		    System.out.println(line);
		    System.out.println();
		}
		
		// pass by commented lines
		commentMatcher = commentPattern.matcher(line);
		// lookingAt anchors the match only at the start, so any line whose first non-blank
		// character is '#' is skipped.
		if (commentMatcher.lookingAt()) {
		    if (DEBUG > 0) {
			System.out.println("\tFound a comment line, skipping...\n");
		    }
		    continue;
		}
		
		// pass by blank lines
		blankLineMatcher = blankLinePattern.matcher(line);
		if (blankLineMatcher.matches()) {
		    if (DEBUG > 0) {
			System.out.println("\tFound a Blank line, skipping...\n");
		    }
		    continue;
		}
	
		// get the token info out of the stem data line
		stemDataMatcher = stemDataPattern.matcher(line);
		stemDataWellFormated = stemDataMatcher.matches();
		
		// enforce that each line in the stem data file is well formed
		if (!stemDataWellFormated) {
		    System.err.print("\nIll-formated line in the stem data file: ");
		    System.err.println(stemDataFileName);
		    System.err.println("\n\tEach line in the stem data file must look like:\n");
		    System.err.println("\t<suffix-graph>, <suffix-POS>, <f-structure>\n");
		    System.err.println("The offending line is:\n");
		    System.err.print("|");
		    System.err.print(line);
		    System.err.println("|");
		    System.err.println("\nExiting...\n");
		    System.err.flush();
		    System.exit(1);
		}
		
		String stemGraph = stemDataMatcher.group(1);
		String stemPOS = stemDataMatcher.group(2);
		String fStructure = stemDataMatcher.group(3);
	    	    
		if (DEBUG > 0) {
		    System.out.print("stemGraph: ");		
		    System.out.println(stemGraph);	    
		    System.out.print("stemPOS: ");		
		    System.out.println(stemPOS);	    
		    System.out.print("fStructure: ");		
		    System.out.println(fStructure);
		}
		
		// create a new Stem instance 
	 	Stem stem = new Stem(stemGraph, stemPOS, fStructure);
	 		 	
	 	// update the hashOfStems class-level data-structure
	 	Vector<Stem> v = null;
	 	// Stems sharing a graph are kept together in one vector under that key. Duplicate lines
	 	// are not merged, so a repeated line yields repeated parses.
	 	if (hashOfStems.containsKey(stem.graph)) {
	 	    v = hashOfStems.get(stem.graph);
	 	    v.addElement(stem);
	 	} else {
	 	    v = new Vector<Stem>();
	 	    v.addElement(stem);
	 	}
	 	hashOfStems.put(stem.graph, v);
	    } // End while more lines in the stem data file
	    
	    br.close();
        } 
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }  // end of readStemDataFile()

    
    
    //---------- readSuffixDataFile --------------------------------
    public void readSuffixDataFile(String suffixDataFileName) {

	int DEBUG = 0;
	if (DEBUG > 0) {		
	    System.out.println("reading the suffix data file and building the hashOfSuffixes data structure");
	}
	
	// create strings of regular expressions
	// to match the good lines in the suffix data file
	// (everything aside from the  blank line, and the comment line)    
	Pattern suffixDataPattern = Pattern.compile("^\\s*([^,\\s]+)\\s*,\\s*([^,\\s]*)\\s*,\\s*(.+)\\s*$");
	Pattern commentPattern = Pattern.compile("^\\s*#");
	Pattern blankLinePattern = Pattern.compile("^\\s*$");
	Matcher commentMatcher, blankLineMatcher, suffixDataMatcher;
	Boolean suffixDataWellFormated;
	
	try {
	    BufferedReader br = 
		new BufferedReader(new InputStreamReader(new FileInputStream(suffixDataFileName)));
	    
	    String line = null;
	    while ((line = br.readLine()) != null) {
		if (DEBUG > 0) {
		    System.out.print("\n\nline: ");
		    System.out.println(line);
		    System.out.println();
		}
		
		// pass by commented lines
		commentMatcher = commentPattern.matcher(line);
		if (commentMatcher.lookingAt()) {
		    if (DEBUG > 0) {
			System.out.println("\tFound a comment line\n");
		    }
		    continue;
		}
		
		// pass by blank lines
		blankLineMatcher = blankLinePattern.matcher(line);
		if (blankLineMatcher.matches()) {
		    if (DEBUG > 0) {
			System.out.println("\tFound a Blank line, skipping...\n");
		    }
		    continue;
		}
			
		// get the token info out of the suffix data line
		suffixDataMatcher = suffixDataPattern.matcher(line);
		suffixDataWellFormated = suffixDataMatcher.matches();
		
		// enforce that each line in the suffix data file is well formed
		if (!suffixDataWellFormated) {
		    System.err.print("\nIll-formated line in the suffix data file: ");
		    System.err.println(suffixDataFileName);
		    System.err.println("\n\tEach line in the suffix data file must look like:\n");
		    System.err.println("\t<suffix-graph>, (<suffix-POS>), <f-structure>\n");
		    System.err.println("The offending line is:\n");
		    System.err.print("|");
		    System.err.print(line);
		    System.err.println("|");
		    System.err.println("\nExiting...\n");
		    System.err.flush();
		    System.exit(1);
		}
		
		String suffixGraph = suffixDataMatcher.group(1);
		String suffixPOS = suffixDataMatcher.group(2);
		String fStructure = suffixDataMatcher.group(3);
	    	    
		if (DEBUG > 0) {
		    System.out.print("suffixGraph: ");		
		    System.out.println(suffixGraph);	    
		    System.out.print("suffixPOS: ");		
		    System.out.println(suffixPOS);	    
		    System.out.print("fStructure: ");		
		    System.out.println(fStructure);
		}
						
		// create a new Suffix instance 
		Suffix suffix = new Suffix();
		suffix.setVariables(suffixGraph, suffixPOS, fStructure);
		
	 	// update the hashOfSuffixes class-level data-structure
	 	Vector<Suffix> v = null;
	 	// Homograph suffixes are listed together under one key, in file order.
	 	if (hashOfSuffixes.containsKey(suffix.graph)) {
	 	    v = hashOfSuffixes.get(suffix.graph);
	 	    v.addElement(suffix);
	 	} else {
	 	    v = new Vector<Suffix>();
	 	    v.addElement(suffix);
	 	}
	 	hashOfSuffixes.put(suffix.graph, v);	    	
	    }  // end while more lines in suffix data file
		    
	    br.close();
        } 
	catch (Exception e) {
	    e.printStackTrace();
	    System.exit(1);
	}
    }  // end of method readSuffixDataFile


    
    public void parseWordFromStdinToStdout() {
	
	// Debug output goes to stderr, so stdout holds only the parse results.
	int DEBUG=1;
	
	
	// try to read a word from stdin
	System.err.println();
	System.err.println("Waiting for Quechua Words to analyze.");
	System.err.println("  Enter 1 word per line.");
	System.err.println("  To quit pass in the string \"**EXIT**\"");
	System.err.println();
	System.err.println();
	try {
	    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
	    
	    String word = stdin.readLine();
	    // stop at the EXIT string or at the end of the input
	    while (word != null && ! word.contains("**EXIT**")) {
		if (DEBUG > 0) {
		    System.err.print("The java morphology analysis code is now analyzing the word: |");
		    System.err.print(word);
		    System.err.println("|");
		}
		
		// parse the word
		Vector<Vector> parsesOfAWord = parseWord(word);
		
		// print out the parses
		Vector parse;
		int morphemeIndex;
		Stem stem;
		Suffix suffix;
		for (Iterator<Vector> it = parsesOfAWord.iterator(); it.hasNext();) {	
		    parse = it.next();

		    // Element 0 is always the Stem, and the rest are Suffixes, matching the layout built
		    // in parseWord.
		    for (morphemeIndex = 0; morphemeIndex < parse.size(); morphemeIndex++) {
			if (morphemeIndex == 0) {
			    stem = (Stem) parse.get(morphemeIndex);
			    System.out.print(stem.fstructure);
			} else {
			    suffix = (Suffix) parse.get(morphemeIndex);
			    System.out.print(suffix.fstructure);
			}
			if (morphemeIndex < parse.size()-1) {
			    System.out.print(", ");
			}

		    }
		    // Every parse ends with "; ", and one output line is written per input word. A word
		    // with no parse produces an empty line.
		    System.out.print("; ");

		}
		System.out.println();
		System.out.flush();

		// try to read the next word from stdin
		word = stdin.readLine();
	    } // end while we are doing the word from the stdin (not interrupted via EXIT signal)
	}  // end try (to read a word from stdin)
	
	catch (Exception e) {
	    e.printStackTrace();
	}
	
    } // end parseWordFromStdinToStdout()
    


    /**
     * Returns every analysis of the word as a stem prefix plus a chain of suffixes. Returns an
     * empty vector when no split works. For a 5-letter word, stems of length 1 to 5 are tried; a
     * stem of length 5 leaves an empty suffix group, which counts as a bare-stem parse.
     */
    public Vector<Vector> parseWord(String word) {
	
	int indexIntoWord;
	String potentialStemGraph;	
	Vector<Stem> vectorOfStems;

	String suffixGroup;
	Vector parse;
	Vector<Vector> completeParses = new Vector<Vector>();
	

	// go through each letter in the word
	for (indexIntoWord = 1; indexIntoWord <= word.length(); indexIntoWord++) {
	    
 	    // determine the potential stem graph
 	    potentialStemGraph = word.substring(0, indexIntoWord);
 	    
	    // if there are the stem entries for a potential stem in the
	    // stem hash table continue the search for a parse with this stem , otherwise try
	    // a longer stem
	    if (hashOfStems.containsKey(potentialStemGraph)) {
		
		// The remainder after the stem may be empty, and parseSuffixGroup then records the stem
		// alone as a parse.
		suffixGroup = word.substring(indexIntoWord);		

 		// get the vector of stem entries of the stem hash table for the stem
 		vectorOfStems = hashOfStems.get(potentialStemGraph);	   	    

 		// for each Stem entry, try to find a parse. 
		for(Stem stem : vectorOfStems) {

		    // A fresh vector for each stem entry, so parses built from different homograph stems
		    // share no state.
		    parse = new Vector();
		    parse.add(stem);
		    
		    // try to parse the word suffix
		    completeParses = 
			parseSuffixGroup(suffixGroup, 0, stem.category, parse, completeParses);
		}
 	    } // end if the potential stem graph was in the hash table
	    
	} // end going through all the potential stems in the word
	
	return completeParses;

    }  // end of method parseWord(String word)




    public class Suffix {
 	public String graph = "";
 	public String category = "";
 	public String fstructure = "";
 	public void setVariables(String g, String c, String v) { graph = g; category = c; fstructure = v;}    
     }
    
    public class Stem {

 	public String graph = "";
 	public String category = "";
 	public String fstructure = "";
 	public Stem(String graph, String category, String fstructure) { 	    
	    this.graph = graph; 
	    this.category = category; 
	    this.fstructure = fstructure;
 	}
     }
    
  

    /**
     * Recursively splits suffixGroup, from beginIndexIntoSuffixGroup onward, into a chain of known
     * suffixes. Every complete split is appended to completeParses, which is also returned. Each
     * result vector holds the Stem first, then the Suffix objects in order.
     */
    public Vector<Vector> parseSuffixGroup(String suffixGroup,
					  int beginIndexIntoSuffixGroup,
					  String category, 
					  Vector parse,
					  Vector<Vector> completeParses) {
    	
 	// Base case: the whole suffix group is consumed, so the current stem-plus-suffixes chain is a
 	// full parse. The parse is cloned because the caller keeps adding and removing elements from
 	// the same vector while backtracking. Without the clone every stored parse would end up as the
 	// same, emptied vector.
 	if (beginIndexIntoSuffixGroup == suffixGroup.length()) {
	    completeParses.add((Vector) parse.clone());
	    return completeParses;
	} else {
	
	    String potentialSuffixGraph;
	    Vector<Suffix> vectorOfSuffixes;
	    
	    // Tries every possible length for the next suffix, shortest first. All parses are kept,
	    // not just the first, so a word can yield several parses. An empty suffix graph can never
	    // match because the end index starts one past the begin index.
	    for (int endIndexIntoSuffixGroup = beginIndexIntoSuffixGroup+1;
		 endIndexIntoSuffixGroup <= suffixGroup.length();
		 endIndexIntoSuffixGroup++) {
		
 		// determine the potential suffix graph
 		potentialSuffixGraph = suffixGroup.substring(beginIndexIntoSuffixGroup, endIndexIntoSuffixGroup);
 		
 		// if there are the suffix entries for a potential suffix in the
 		// suffix hash table continue the search for a parse with this suffix , otherwise try
 		// a longer suffix
 		if (hashOfSuffixes.containsKey(potentialSuffixGraph)) {
 		    
 		    // get the vector of suffix entries of the suffix hash table for the suffix
 		    vectorOfSuffixes = hashOfSuffixes.get(potentialSuffixGraph);
 		    
 		    // for each Suffix entry, try to find a parse. 
		    for(Suffix suffix : vectorOfSuffixes) {
		    
 			// Check if the category of the suffix matches the category
			// of the stem, or that the suffix category was not marked.
			if ((suffix.category.equals(category)) 
		            || (0 == suffix.category.length())) {
   			
 			    // Add the Suffix to the parse.
 			    parse.addElement(suffix);
   			
 			    // try to parse the rest of the suffix group
 			    completeParses = parseSuffixGroup(suffixGroup, endIndexIntoSuffixGroup, category, parse, completeParses);
   			
			    // remove last element of parse
 			    parse.removeElementAt(parse.size() - 1);
 			}
 		    }
 		} // end if the potential suffix graph was in the hash table
 	    } // end going through all the different endIndexIntoSuffixGroup
	} // end else we have not gone through all the letters in the suffix group

 	return completeParses;
     }  // end parseSuffixGroup




    //-------------------------------------------------------------------
    // module functions        
    //-------------------------------------------------------------------


    public static void main(String[] args) {
    	
 	System.err.println();
 	System.err.println("Starting up the java implemented Quechua Morphological Analyzer");
 	System.err.println();
	
 	// Both data files are needed, since parsing requires a stem and the suffixes are looked up in
 	// their own table.
 	if (args.length != 2) {
 	    System.out.print("The command line must contain exactly 2 arguments:");
 	    System.out.println("\t<stem-data-file> <suffix-data-file>");
 	    System.out.println("\n\tExiting...");
 	    System.exit(1);
 	}

	
	QuechuaSuffixParser parser = new QuechuaSuffixParser();
	String stemDataFileName = args[0];
	String suffixDataFileName = args[1];
	

	// load up the stem data file into the hashOfStems data structure
	System.err.print("In java analyzer: Reading the stem data file: ");
	System.err.println(stemDataFileName);
	System.err.println();
	// Stems are loaded before parsing begins, because parseWord reads the tables without checking
	// whether they are loaded.
	parser.readStemDataFile(stemDataFileName);   	

	
	// load up the suffix data into the hashOfSuffixes data structure
	System.err.print("In Java analyzer: Reading the suffix data file: ");
	System.err.println(suffixDataFileName);
	System.err.println();
	parser.readSuffixDataFile(suffixDataFileName);
	
	
	// Process the word passed into the java program via stdin
	// writing to stdout the result of the parsing
	parser.parseWordFromStdinToStdout();

	
 	System.err.println();
 	System.err.println("Exiting peacefully the java implemented Quechua Morphological Analyzer");
 	System.err.println();

    } // end method main()

}  // end of class QuechuaSuffixParser
