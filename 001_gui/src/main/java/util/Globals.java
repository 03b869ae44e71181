/*
 * Holds application-wide state in one instance that is created on first use: the three
 * configuration files, the database connection, the chosen event and race, and references to the
 * GUI lists, managers and combo boxes that must refresh when that choice changes. Setting an event
 * checks whether the current race still belongs to it, looks up a race if not, and requeries the
 * event and race combo boxes. Setting a race requeries the race-dependent lists and then the box
 * combo boxes. setMain must run before the terminal and import profile registers or the patch
 * register exist, and setDBConn must run before any method that queries the database.
 */
package util;

import data.Event;
import data.Laps;
import data.PatchRegister;
import data.Race;
import data.terminal.profile.DeisterProfileA;
import data.terminal.profile.FeigProfile;
import data.terminal.profile.DeisterProfileB;
import data.terminal.profile.SiemensProfile;
import data.terminal.profile.SpeedwayProfileA;
import data.terminal.profile.SpeedwayProfileB;
import data.terminal.profile.TerminalProfileRegister;
import data.terminal.profile.TimeTouchProfileA;
import data.terminal.profile.TimeTouchProfileB;

import gui.Main;
import gui.MainMenu;
import gui.element.combobox.BoxComboBox;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.BoxAssignedList;
import gui.element.list.BoxUnassignedList;
import gui.element.list.EventList;
import gui.element.list.MXPointList;
import gui.element.list.MXPointTypeList;
import gui.element.list.MXResultDefinitionList;
import gui.element.list.MissingLapList;
import gui.element.list.PlausiList;
import gui.element.list.RaceList;
import gui.element.list.RaceTeamClassList;
import gui.element.list.TeamList;
import gui.element.list.TimeSumResultDefinitionList;
import gui.manager.BookingManager;
import gui.manager.DatabaseManager;
import gui.manager.DatabasePatchManager;
import gui.manager.SearchManager;

import importing.profile.CCAPartyImportProfile;
import importing.profile.JxPartyImportProfile;
import importing.profile.PartyImportProfileRegister;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Globals 
{
	public static final String TITLE			= "jExa";
	public static final String AUTOR			= "Erika Beispiel, 00000 Musterstadt (D) ";
	public static final String VERSION			= "1.11.0";
	public static final double DB_VERSION		= 1.16;
	public static final String COPYRIGHTS		= "© Copyrights Erika Beispiel, 2007-2017";
	public static final String CONFIG_PATH		= "./cfg/jexa.cfg";
	public static final String POSITIONS_PATH	= "./cfg/positions.cfg";
	public static final String ADDINS_PATH		= "./cfg/addins.cfg";
	public static final String LOGGER_CONFIG	= "./cfg/log4j.xml";
	public static final String LOGGER_FILE		= "./log/jexa.log";

	public static final int QUICKLINK_RACECOMBOBOX	= 0;
	public static final int QUICKLINK_EVENTCOMBOBOX	= 0;


	/**
	 * Per-class log4j logger, also used by the inner combo box registries.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	private static Globals instance = null;
	
	private String defaultOutputDirectory = "./Austausch/";
	/**
	 * Fallback for getResultOutputDirectory when the current event has no export path.
	 */
	private String defaultResultOutputDirectory = "./Ergebnisse/";

	private DBConnection dbConn;
	private Main main;
	private MainMenu mainMenu;
	
	/**
	 * -1 means no event chosen; setCurrentEventID() only queries the database while the value is
	 * still -1.
	 */
	private int currentEventID = -1;
	/**
	 * -1 means no race chosen yet; setCurrentEventID(int) sets it back to -1 when the previous race
	 * belongs to another event.
	 */
	private int currentRaceID = -1;

	/**
	 * Only stored and returned here; 0 until a setter is called.
	 */
	private int currentMXDefinitionID = 0;
	
	private int currentTimeSumDefinitionID = 0;
	
	//true: offizielle Berichte drucken
	private boolean officialReportMode = true;

	private DatabaseManager databaseManager;
	private DatabasePatchManager databasePatchManager;
	private BookingManager bookingManager;
	private EventList eventList;
	private RaceList raceList;
	private BoxUnassignedList boxUnassignedList;
	private BoxAssignedList boxAssignedList;
	private TeamList teamList;
	private RaceTeamClassList raceTeamClassList;
	private PlausiList plausiList;
	private MissingLapList missingLapList;
	
	private MXPointTypeList mxPointTypeList;
	private MXPointList mxPointList;
	
	private MXResultDefinitionList mxResultDefinitionList;
	private TimeSumResultDefinitionList timeSumResultDefinitionList;
    
	private SearchManager searchDialog;
	
	//maintain references to all instances of the event, race and box combo boxes,
	//so they can be refreshed together
	private EventComboBoxes eventComboBoxes = new EventComboBoxes();
	private RaceComboBoxes raceComboBoxes = new RaceComboBoxes();
	private BoxComboBoxes boxComboBoxes = new BoxComboBoxes();
	
	private TerminalProfileRegister terminalProfileRegister;
	private PartyImportProfileRegister partyImportProfileRegister;
	/**
	 * All three are loaded in init, in the order config, positions, addins; if one load throws,
	 * the ones after it stay null.
	 */
	private Config config, addins, positions;

	/**
	 * Built on the first getIMResultLaps call and reused afterwards.
	 */
	private Laps IMResultLaps = null;

	private Licence licence = null;
	
	/**
	 * Stays null until setMain builds it without an exception.
	 */
	private PatchRegister patchRegister = null;
	
	/***************************************************************************************************************
	 * Singleton
	 */
	private Globals()
	{
		// Loading the configuration in the constructor lets callers use getConfig right after the
		// first getInstance.
		init();
	}
	
	public static Globals getInstance()
	{
		if (instance == null)
			instance = new Globals();
		
		return instance;
	}
	
	private void init()
	{
		// Built before the try block, so a licence object exists even when configuration loading
		// fails.
		licence = new Licence();
		
		try 
		{ 
			config = new Config(CONFIG_PATH);

			positions = new Config(POSITIONS_PATH, true);
	
			addins = new Config(ADDINS_PATH, true);
	
			if (dbConn != null)
			{
				eventList = new EventList();
				raceList = new RaceList();
			}
		}
		catch (Exception e) 
		{ 
			// The exception is logged and printed but not rethrown, so getInstance still returns
			// an instance whose config fields may be null.
			logger.fatal(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Always throws a plain Exception with a fixed message; callers must catch or declare it.
	 */
	public static final void throwTestException() throws Exception
	{
		throw new Exception("Test-Exception");
	}

	/**
	 * Fills the terminal profile register from boolean flags in config: Deister, TimeTouch and
	 * Speedway each add two profiles, Siemens and Feig one each. The party import register always
	 * gets the same two profiles. Runs from setMain and reads config, so config must already be
	 * loaded.
	 */
	private void registerProfiles()
	{
		terminalProfileRegister = new TerminalProfileRegister();

		if (config.getBooleanProperty("DeisterTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new DeisterProfileA());		//normale Version
			terminalProfileRegister.registerProfile(new DeisterProfileB());			//Boxenstopp-Version
		}
		
		if (config.getBooleanProperty("TimeTouchTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new TimeTouchProfileA());	//historische Version
			terminalProfileRegister.registerProfile(new TimeTouchProfileB());			//Linienerfassungs-Version
		}
		
		if (config.getBooleanProperty("SiemensTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new SiemensProfile());
		}
		
		if (config.getBooleanProperty("SpeedwayTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new SpeedwayProfileA());	//Impinj Chip (Speedway Reader, UHF, HardID)
			terminalProfileRegister.registerProfile(new SpeedwayProfileB());			//Impinj Chip (Speedway Reader, UHF, PIM093/PIM055)
		}

		if (config.getBooleanProperty("FeigTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new FeigProfile());
		}

		//PartyImportProfile
		partyImportProfileRegister = new PartyImportProfileRegister();
		partyImportProfileRegister.registerProfile(new JxPartyImportProfile());		//Standard jExa-Import
		partyImportProfileRegister.registerProfile(new CCAPartyImportProfile());	//CCA-Import
	}

	/**
	 * Empties the combo box registries and nulls the component references so that newly built GUI
	 * parts can register again. Fields not set here, such as main, mainMenu, the two database
	 * managers and the time-sum definition list, keep their references.
	 */
	public void resetMembers()
	{
		eventComboBoxes.reset();
		// Unlike the other two registries, the race registry keeps its first combo box through a
		// reset.
		raceComboBoxes.reset();
		boxComboBoxes.reset();

		bookingManager = null;
		
		eventList = null;
		raceList = null;
		
		boxUnassignedList = null;
		boxAssignedList = null;
		
		teamList = null;
		raceTeamClassList = null;
		
		plausiList = null;
		missingLapList = null;
		
		mxPointTypeList = null;		
		mxPointList = null;
		mxResultDefinitionList = null;
		
		searchDialog = null;
	}
	
	public void setDBConn(DBConnection conn)
	{
		this.dbConn = conn;
	}
	
	public DBConnection getDBConn()
	{
		return dbConn;
	}
	
	/**
	 * Chooses the smallest event_id, and only when no event is chosen yet. On an empty events
	 * table the aggregate still returns one row holding NULL, getInt turns it into 0, and the
	 * current event becomes 0. Any exception is swallowed and leaves the ID unchanged.
	 */
	public void setCurrentEventID()
	{
		try 
		{
			if (currentEventID == -1)
			{
				// An aggregate query without grouping always yields exactly one row, so the result
				// of next() is not checked.
				ResultSet rs = dbConn.execResultSet("select min(event_id) from events");
				rs.next();
	
				setCurrentEventID(rs.getInt(1));
				
				DBConnection.closeResultSet(rs, true);
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Order matters: the event ID is stored first so the race check and the race lookup both use
	 * the new event, and the combo boxes are requeried only after the race is settled.
	 */
	public void setCurrentEventID(int currentEventID)
	{
	    logger.debug("setCurrentEventID: " + currentEventID);
	    
		// Kept so that selections at the end are only refreshed when the event actually changed.
		int oldEventID = this.currentEventID;
		this.currentEventID = currentEventID;
		
		//Abfrage, ob alte RaceID zu neuer EventID gehört, wenn ja -> behalten, wenn nein -> neue ermitteln
		try
		{
			// Example: race 12 belongs to event 3; switching to event 5 sets the race ID to -1,
			// and setCurrentRaceID() then picks event 5's lowest race number. If loading the race
			// throws, the old race ID is kept.
			if ((currentRaceID > 0) && (new Race(currentRaceID).getEventID() != this.currentEventID))
				currentRaceID = -1;
		}
		catch (Exception e)
		{
		}
		
		// The no-argument form only looks up a race while the race ID is -1, so a race ID reset to
		// -1 above is looked up again for the new event.
		setCurrentRaceID();

		// Both requeries run on every call, even when the event did not change.
		getEventComboBoxes().requery();
		getRaceComboBoxes().requery();

		//nur, wenn EventID != altEventID oder neue EventID == 0 ist
		if ((currentEventID == 0) || (currentEventID != oldEventID))
		{
			if (eventComboBoxes != null)
				eventComboBoxes.setSelection();

			if (eventList != null)
				eventList.setSelection();

			// Result definitions depend on the event, so they are reloaded only under the same
			// condition as the selections.
			if (mxResultDefinitionList != null)
				mxResultDefinitionList.requery();
		}
	}
	
	public int getCurrentEventID()
	{
		return currentEventID;
	}
	
	/**
	 * Runs only while the race ID is -1. It takes the lowest race_number of the current event,
	 * loads that race by its number and stores the race's ID, since race number and race ID are
	 * different keys. Exceptions are swallowed and leave the ID at -1.
	 */
	public void setCurrentRaceID()
	{
		try 
		{
			if (currentRaceID == -1)
			{
				Race race;
	
				String sql = "select min(race_number) from races where event_id = " + currentEventID;
				ResultSet rs = dbConn.execResultSet(sql);
				
				if (rs.next())
				{
					race = new Race("" + rs.getInt(1));
					setCurrentRaceID(race.getRaceID());
					race = null;
				}
				else
					setCurrentRaceID(0);
				
				DBConnection.closeResultSet(rs, true);
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Stores the new ID and, when it changed or is -1, requeries every race-dependent list and
	 * moves the race selections. Example: calling twice with race 7 requeries the lists only on
	 * the first call; the box combo boxes are requeried both times.
	 */
	public void setCurrentRaceID(int currentRaceID)
    {
        int oldRaceID = this.currentRaceID;
		this.currentRaceID = currentRaceID;
		
		// Each list gets its own try block, so a list that is not registered (null) is skipped
		// without stopping the requery of the others.
		try
        {
           if ((currentRaceID == -1) || (currentRaceID != oldRaceID))
        	   boxUnassignedList.requery();
        }
        catch (NullPointerException e)
        {
        }

		try
		{
			if ((currentRaceID == -1) || (currentRaceID != oldRaceID))
				boxAssignedList.requery();
		}
		catch (NullPointerException e)
		{
		}

		try
		{
			if ((currentRaceID == -1) || (currentRaceID != oldRaceID))
				raceTeamClassList.requery();
		}
		catch (NullPointerException e)
		{
		}
		
		try
		{
			if ((currentRaceID == -1) || (currentRaceID != oldRaceID))
			{
				// These two share one try block, so a null plausiList also skips the
				// missingLapList requery.
				plausiList.requery();
				missingLapList.requery();
			}
		}
		catch (NullPointerException e)
		{
		}

		//nur, wenn RaceID != altRaceID oder neue RaceID == -1
		if ((currentRaceID == -1) || (currentRaceID != oldRaceID))
		{
			if (raceComboBoxes != null)
	        	raceComboBoxes.setSelection();

			if (raceList != null)
		        raceList.setSelection();
		}
		
		// Runs on every call, whether or not the race changed.
		getBoxComboBoxes().requery();
    }
	
	public int getCurrentRaceID()
	{
		return currentRaceID;
	}
	
	/**
	 * Besides storing the window, builds both profile registers and the patch register, so it must
	 * come after configuration loading and before any code asks for those registers. A patch
	 * register failure is logged and leaves the field as it was.
	 */
	public void setMain(Main main)
	{
		this.main = main;
		registerProfiles();

    	try
    	{
    		patchRegister = new PatchRegister(true);
    	}
    	catch (Exception e)
    	{
    		logger.error(e.getMessage(), e);
    	}
	}
	
	public Main getMain()
	{
		return main;
	}
	
	public void setRaceList(RaceList raceList)
	{
		this.raceList = raceList;
	}
		
	public RaceList getRaceList()
	{
		return raceList;
	}
		
	public void setTeamList(TeamList teamList)
	{
		this.teamList = teamList;
	}
		
	public TeamList getTeamList()
	{
		return teamList;
	}

	public void setEventList(EventList eventList)
	{
		this.eventList = eventList;
	}
		
	public EventList getEventList()
	{
		return eventList;
	}

	
	//Keywords
	public static String formatKeyword(String keyword)
	{
		keyword = Nvl.nvl(keyword, "").trim();

		// With false the spaces are not returned as tokens, so runs of spaces produce no empty
		// words.
		StringTokenizer st = new StringTokenizer(keyword, " ", false);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			if (tmp.startsWith("+"))
				tmp = tmp.substring(1);
			sb.append(" ");
			sb.append("+");
			sb.append(tmp);
		}
		// The trim removes the space written before the first '+'.
		return sb.toString().trim();
	}
	
	
	//Search Dialog
	public void setSearchDialog(SearchManager searchDialog)
	{
		this.searchDialog = searchDialog;
	}
	
	public SearchManager getSearchDialog()
	{
		return searchDialog;
	}

	public String getOutputDirectory()
	{
		return defaultOutputDirectory;
	}

	/**
	 * Uses the current event's export path when it is non-empty, otherwise the default folder; any
	 * exception while loading the event also falls back to the default.
	 */
	public String getResultOutputDirectory()
	{
		String dir = defaultResultOutputDirectory;
		try
		{
			Event event = new Event(getCurrentEventID());
			String exportPath = Nvl.nvl(event.getExportPath(), "");
			if (!exportPath.isEmpty())
				dir = exportPath;
		}
		catch (Exception e)
		{
		}
		return dir;
	}
	
    public void setRaceComboBoxes(RaceComboBoxes raceComboBoxes) 
    {
        this.raceComboBoxes = raceComboBoxes;
    }
    
    public RaceComboBoxes getRaceComboBoxes() 
    {
        return raceComboBoxes;
    }

    public void setEventComboBoxes(EventComboBoxes eventComboBoxes)
    {
    	this.eventComboBoxes = eventComboBoxes;
    }
    
    public EventComboBoxes getEventComboBoxes() 
    {
        return eventComboBoxes;
    }

    public void setRaceTeamClassList(RaceTeamClassList teamClassList) 
    {
        this.raceTeamClassList = teamClassList;
    }
    
    public RaceTeamClassList getRaceTeamClassList() 
    {
        return raceTeamClassList;
    }
    
    public void setMainMenu(MainMenu mainMenu) 
    {
        this.mainMenu = mainMenu;
    }
    
    public MainMenu getMainMenu() 
    {
        return mainMenu;
    }
    
    public void setDatabaseManager(DatabaseManager databaseManager) 
    {
        this.databaseManager = databaseManager;
    }
    
    public DatabaseManager getDatabaseManager() 
    {
        return databaseManager;
    }

    public Config getConfig() 
    {
        return config;
    }

    //Plausi List
    public void setPlausiList(PlausiList plausiList) 
    {
        this.plausiList = plausiList;
    }
    
    public PlausiList getPlausiList()
    {
        return plausiList;
    }

    public Config getAddins() 
    {
        return addins;
    }

	public void setBookingManager(BookingManager bookingManager) 
	{
		this.bookingManager = bookingManager;
	}

	public BookingManager getBookingManager() 
	{
		return bookingManager;
	}
    
    public void setBoxComboBoxes(BoxComboBoxes boxComboBoxes) 
    {
        this.boxComboBoxes = boxComboBoxes;
    }
    
    public BoxComboBoxes getBoxComboBoxes() 
    {
        return boxComboBoxes;
    }

	public void setBoxUnassignedList(BoxUnassignedList boxUnassignedList) 
	{
		this.boxUnassignedList = boxUnassignedList;
	}

	public BoxUnassignedList getBoxUnassignedList() 
	{
		return boxUnassignedList;
	}

	public void setBoxAssignedList(BoxAssignedList boxAssignedList) 
	{
		this.boxAssignedList = boxAssignedList;
	}

	public BoxAssignedList getBoxAssignedList() 
	{
		return boxAssignedList;
	}

    public Config getPositions() 
    {
        return positions;
    }

	public void setMissingLapList(MissingLapList missingLapList) 
    {
        this.missingLapList = missingLapList;
    }

	public MissingLapList getMissingLapList() 
    {
        return missingLapList;
    }
	
	/**
	 * The Laps object is made once, but setCurrentRaceInfos runs on every call, not only on
	 * creation.
	 */
	public Laps getIMResultLaps() throws Exception
	{
		if (IMResultLaps == null)
			IMResultLaps = new Laps("IM");
		IMResultLaps.setCurrentRaceInfos();
		return IMResultLaps;
	}
	
	/**
	 * Sets booking_id to -1 on every last_bookings row and, if requested, sets every finished flag
	 * from 'Y' to 'N'. Commit happens only when asked, so otherwise the caller decides when to
	 * commit or roll back. Errors are logged and not rethrown.
	 */
	public synchronized void resetAllLastBookings(boolean commit, boolean resetFinishedFlag)
	{
		try 
		{
			getDBConn().exec("update last_bookings set booking_id = -1");
			//resette auch die finished-Flags
			if (resetFinishedFlag)
				getDBConn().exec("update teams set finished_flag = 'N' where finished_flag='Y'");
			if (commit)
				getDBConn().commit();
		} 
		catch (Exception e) 
		{
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	public TerminalProfileRegister getTerminalProfileRegister() 
	{
		return terminalProfileRegister;
	}

	public PartyImportProfileRegister getPartyImportProfileRegister() 
	{
		return partyImportProfileRegister;
	}

	public Licence getLicence()
	{
		return licence;
	}

    public void setMXPointTypeList(MXPointTypeList mxPointTypeList) 
    {
        this.mxPointTypeList = mxPointTypeList;
    }
    
    public MXPointTypeList getMXPointTypeList()
    {
        return mxPointTypeList;
    }	

    public void setMXPointList(MXPointList mxPointList) 
    {
        this.mxPointList = mxPointList;
    }
    
    public MXPointList getMXPointList()
    {
        return mxPointList;
    }	

    public void setMXResultDefinitionList(MXResultDefinitionList mxResultDefinitionList) 
    {
        this.mxResultDefinitionList = mxResultDefinitionList;
    }
    
    public MXResultDefinitionList getMXResultDefinitionList()
    {
        return mxResultDefinitionList;
    }	

    public void setCurrentMXDefinitionID(int currentMXDefinition) 
    {
        this.currentMXDefinitionID = currentMXDefinition;
    }
    
    public void setCurrentTimeSumDefinitionID(int currentTimeSumDefinitionID)
    {
        this.currentTimeSumDefinitionID = currentTimeSumDefinitionID;
    }
    
    public int getCurrentTimeSumDefinitionID()
    {
    	return currentTimeSumDefinitionID;
    }

    public void setTimeSumResultDefinitionList(TimeSumResultDefinitionList timeSumResultDefinitionList)
    {
    	this.timeSumResultDefinitionList = timeSumResultDefinitionList;
    }
    
    public TimeSumResultDefinitionList getTimeSumResultDefinitionList()
    {
    	return timeSumResultDefinitionList;
    }
    
    public int getCurrentMXDefinitionID() 
    {
        return currentMXDefinitionID;
    }

	public PatchRegister getPatchRegister()
	{
		return patchRegister;
	}
	
	public void setDatabasePatchManager(DatabasePatchManager databasePatchManager) 
	{
		this.databasePatchManager = databasePatchManager;
	}

	public DatabasePatchManager getDatabasePatchManager() 
	{
		return databasePatchManager;
	}


	/**
	 * Updates the field and writes the value to the config file right away, so config must be
	 * loaded.
	 */
	public void setOfficialReportMode(boolean officialReportMode)
	{
		this.officialReportMode = officialReportMode;
		config.setBooleanProperty("OfficialReportMode", officialReportMode);
		config.saveConfig();
	}
	
	public boolean isOfficialReportMode()
	{
		return officialReportMode;
	}


    //Inner Classes:
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class EventComboBoxes extends Vector<EventComboBox>
    {
        /**
         * Vector.add(int, E) inserts at that index and shifts later entries up; an index above
         * size() throws ArrayIndexOutOfBoundsException.
         */
        public void setEventComboBox(EventComboBox eventComboBox, int instance)
        {
            add(instance, eventComboBox);
        }
        
        /**
         * Compares by identity, not equals, and walks the outer eventComboBoxes field, which is
         * this same registry unless a different one was set.
         */
        public void removeEventComboBox(EventComboBox eventComboBox)
        {
            for (int i=0; i<eventComboBoxes.size(); i++)
            {
                if (eventComboBox == eventComboBoxes.get(i))
                {
                	remove(i);
                	logger.debug("EventComboBox with index " + i + " destroyed.");
                }
            }
        }
        
        public EventComboBox getEventComboBox(int instance)
        {
            return (EventComboBox)get(instance);
        }
    	
        /**
         * A failure in one combo box is swallowed so the rest still refresh.
         */
        public void requery()
        {
            for (EventComboBox eventComboBox: eventComboBoxes)
        	{
            	try { eventComboBox.requery(); } catch (Exception e) {}
            }
        }
        
        public void setSelection()
        {
            for (EventComboBox eventComboBox: eventComboBoxes)
        	{
            	try { eventComboBox.setSelection(); } catch (Exception e) {}
        	}
        }

        public void reset()
        {
        	if (eventComboBoxes != null)
        		eventComboBoxes.clear();
        }        
    }

    public class RaceComboBoxes extends Vector<RaceComboBox>
    {
        public void setRaceComboBox(RaceComboBox raceComboBox, int instance)
        {
            add(instance, raceComboBox);
        }
        
        public void removeRaceComboBox(RaceComboBox raceComboBox)
        {
            for (int i=0; i<raceComboBoxes.size(); i++)
            {
                if (raceComboBox == raceComboBoxes.get(i))
                {
                	remove(i);
                	logger.debug("RaceComboBox with index " + i + " destroyed.");
                }
            }
        }
        
        public RaceComboBox getRaceComboBox(int instance)
        {
            return (RaceComboBox)get(instance);
        }
    	
        public void requery()
        {
            for (RaceComboBox raceComboBox: raceComboBoxes)
        	{
            	try { raceComboBox.requery(); } catch (Exception e) {}
            }
        }
        
        /**
         * Pushes the current race ID into each registered race combo box.
         */
        public void setSelection()
        {
            for (RaceComboBox raceComboBox: raceComboBoxes)
        	{
            	try { raceComboBox.setRaceID(getCurrentRaceID()); } catch (Exception e) {}
        	}
        }

        /**
         * Detaches the dependencies of the first race combo box, clears the registry and puts that
         * box back at index 0, so it is the only entry left. The two steps have separate try
         * blocks, so the clear still runs if the first step fails.
         */
        public void reset()
        {
        	RaceComboBox tmp = null;
        	try
        	{
	        	if (raceComboBoxes != null && !raceComboBoxes.isEmpty())
	        	{
	        		tmp = raceComboBoxes.getRaceComboBox(0);
	        		tmp.removeAllDependencies();
	        	}
        	}
        	catch (Exception e)
        	{
        	}
        	try 
        	{
	        	if (raceComboBoxes != null)
	        		raceComboBoxes.clear();
	        	if (tmp != null)
	        		raceComboBoxes.add(0, tmp);
        	}
        	catch (Exception e)
        	{
        	}
        	tmp = null;
        } 
    }

    public class BoxComboBoxes extends Vector<BoxComboBox>
    {
        public void setBoxComboBox(BoxComboBox boxComboBox, int instance)
        {
            add(instance, boxComboBox);
        }
        
        public BoxComboBox getBoxComboBox(int instance)
        {
            return (BoxComboBox)get(instance);
        }

    	/**
    	 * Collects every index holding this exact box, then removes from the highest index down so
    	 * each removal leaves the lower indices unchanged. Example: matches at 1 and 3 are removed
    	 * as 3, then 1.
    	 */
    	public void removeBoxComboBox(BoxComboBox boxComboBox)
    	{
    		if ((boxComboBoxes == null) || boxComboBoxes.isEmpty())
    			return;

    	    ArrayList<Integer> found = new ArrayList<Integer>();
    	    
    		for (int i=0; i<boxComboBoxes.size(); i++)
            {
    			if (boxComboBox == boxComboBoxes.get(i))
    				found.add(i);
            }
    		
    		//remove by index, from the highest index downwards
    		for (int i=found.size()-1; i>=0; i--)
            {
    			// The cast to int selects Vector.remove(int) by index; passing the Integer would
    			// call remove(Object) instead.
    			remove((int) found.get(i));
                logger.debug("BoxComboBox with index " + found.get(i) + " destroyed.");
            }
    	}
    	
        /**
         * Goes by index through getBoxComboBox; one box's exception does not stop the others.
         */
        public void requery()
        {
            for (int i=0; i<boxComboBoxes.size(); i++)
        	{
            	try { getBoxComboBox(i).requery(); } catch (Exception e) {}
        	}
        }
        
        public void setSelection()
        {
            for (int i=0; i<boxComboBoxes.size(); i++)
        	{
            	try { getBoxComboBox(i).setSelection(); } catch (Exception e) {}
        	}
        }

        public void reset()
        {
        	if (boxComboBoxes != null)
        		boxComboBoxes.clear();
        }
    }
}
