package ftw.java;

/**
 * This is contact data class. It holds the parameters like
 * Contact ID, Contact Name, Contact Number and Video Path.
 * 
 */
public class FTW_Contact_Data {
	
	/** Hold Contact ID. */
	int _id;
	
	/** Hold contact Name. */
	String _name;
	
	/** Hold contact number. */
	String _phone_number;
	
	/** Hold contact video path. */
	String _videoPath;

	/**
	 * Constructor.
	 *
	 * @param id the id
	 * @param name the name
	 * @param _phone_number the _phone_number
	 * @param _videoPath the video path
	 */
	public FTW_Contact_Data(int id, String name, String _phone_number,
			String _videoPath) {
		// All values are stored as given, with no null or format checks; the setters below behave
		// the same way.
		this._id = id;
		this._name = name;
		this._phone_number = _phone_number;
		this._videoPath = _videoPath;
	}

	/**
	 * Constructor.
	 *
	 * @param name the name
	 * @param _phone_number the _phone_number
	 * @param _videoPath the video path
	 */
	public FTW_Contact_Data(String name, String _phone_number, String _videoPath) {
		// The ID is not assigned here, so it keeps the int default of 0 until setID is called.
		this._name = name;
		this._phone_number = _phone_number;
		this._videoPath = _videoPath;
	}

	// getting ID
	public int getID() {
		return this._id;
	}

	// setting id
	public void setID(int id) {
		this._id = id;
	}

	// getting name
	public String getName() {
		return this._name;
	}

	// setting name
	public void setName(String name) {
		this._name = name;
	}

	// getting phone number
	public String getPhoneNumber() {
		return this._phone_number;
	}

	// setting phone number
	public void setPhoneNumber(String phone_number) {
		this._phone_number = phone_number;
	}

	// getting video path
	public String getVideoPath() {
		return this._videoPath;
	}

	// setting video path
	public void setVideoPath(String _videoPath) {
		this._videoPath = _videoPath;
	}
}
