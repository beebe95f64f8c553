/*
 * Gives the main JSON data file's name and its temporary copy's name, both resolved against a
 * directory by XMLDataParser.
 */
package gov.fenvara.epss.recomdb;

public enum XmlFile {

	JSON("epss.json","_epss.json");

	private final String fileName;
	private final String tempFile;
	XmlFile(String fileName,String tempFile){
		this.fileName = fileName;
		this.tempFile = tempFile;
	}
	public String fileName() {
		return this.fileName;
	}
	
	public String tempFile() {
		return this.tempFile;
	}

}
