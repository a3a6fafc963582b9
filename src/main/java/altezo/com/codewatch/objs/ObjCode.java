package altezo.com.codewatch.objs;

import java.io.Serializable;

/**
 * A scanned code: its format name and its data.
 */
public class ObjCode implements Serializable {
	private String format;
	private String data;

	public ObjCode(String format, String data) {
		this.format = format;
		this.data = data;
	}

	public String getFormat() {
		return format;
	}

	public String getData() {
		return data;
	}
}
