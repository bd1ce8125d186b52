/*
 * Runs the tide MIDlet: it wires a TideCanvas main screen to a menu of commands, a date-entry form
 * and an activation form, and it handles every command in commandAction. Data that must persist
 * sits in a RecordStorage under fixed record IDs: device name, stored check key, serial, and three
 * display settings. startApp resolves the device identity, checks activation, then loads the
 * settings, and destroyApp writes back only the settings that changed. Activation compares a key
 * typed by the user with one derived from the stored serial by computeCheckKey, and on success
 * stores the derived key for later starts to verify.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as the command listener for the canvas and for both forms.
 */
public class maresMIDlet extends MIDlet implements CommandListener {
    //
    //Declaration of objects to be used
    //
    Display display;
    TideCanvas mainScreen;

    /**
     * RMS record IDs; writeRecord pads any lower IDs with filler, so a write to a high ID also
     * creates the records below it.
     */
    int nameRecordIndex = 1;
    int keyRecordIndex = 2;
    int serialRecordIndex = 3;
    int colorSchemeRecordIndex = 4;
    int mainFontRecordIndex = 5;
    int smallFontRecordIndex = 6;

    /**
     * Passed to RecordStorage as its filler key; writing it to a record makes readRecord return ""
     * for that record.
     */
    String fillValue = "\u00A2";
    String recordStoreName = "mares2008n";
    String expectedKey = "";
    String masterKey = "";
    
    /**
     * Created by a field initializer before the constructor runs; the store itself is opened only
     * on first access.
     */
    RecordStorage store = new RecordStorage( recordStoreName, fillValue );
    
    Alert alert;
    
    /**
     * Settings as loaded by loadSavedValues; saveChangedValues compares against them so that
     * unchanged values are not rewritten.
     */
    int cachedColorScheme = 1, cachedMainFont = 1, cachedSmallFont = 1;

    private Command activateCommand = new Command("Ativar", Command.SCREEN, 1);
    
    private Command marNowCommand = new Command("Mar\u00e9 agora", Command.SCREEN, 5);
    private Command marDateCommand = new Command("Mar\u00e9 na data", Command.SCREEN, 7);
    
    private Command exitCommand = new Command("Sair", Command.SCREEN, 99);
    private Command backCommand = new Command("_", Command.SCREEN, 2);
    
    private Command activateFormCommand = new Command("Ativar", Command.EXIT, 30);
    private Command nowFormCommand = new Command("Agora", Command.HELP, 10);
    private Command dateFormCommand = new Command("Data", Command.EXIT, 5);
    
    private Form dateForm = null;
    private Form activationForm = null;
    
    String statusCode = "776";
    String activationWord = "ativa";
    

    private DateField dateField = new DateField( null, DateField.DATE_TIME );
    

    private final StringItem serialItem = new StringItem("Serial", " ");

    /**
     * Numeric-only entry of at most 120 characters.
     */
    private TextField keyField = new TextField("Chave", "", 120, TextField.NUMERIC);

    //
    //Class's constructor
    //
    public maresMIDlet() {
        display = Display.getDisplay(this);
        mainScreen = new TideCanvas(display, this);
        mainScreen.addCommand(exitCommand);
        mainScreen.addCommand(marDateCommand);
        mainScreen.addCommand(marNowCommand);
        mainScreen.addCommand(activateCommand);
        mainScreen.addCommand(backCommand);
        mainScreen.setCommandListener(this);
   }

    /**
     * Equality test: returns true exactly when compareTo reports 0 after the same suffix is added
     * to both strings, e.g. matches("12", "12") is true and matches("12", "123") is false.
     */
    public static boolean matches(String s1, String s2) {
        //
        //this methods use the reliable compareTo() method
	//but in a way that result boolean value,
	//instead of an integer valued result
	//
	String sI, s2I;
	
	sI = s1 + "+";
	s2I = s2 + "+";
	
	if ( sI.compareTo(s2I) == 0 ) 
	    return true;
	else
	    return false;
    }
            

    public void pauseApp() {
        mainScreen.pause();
    }
    
    /**
     * Order matters: initDeviceIdentity may reset the key and serial records, so it runs before
     * checkActivation reads them.
     */
    public void startApp() {
    
        mainScreen.resume();
        
    	initDeviceIdentity();
    	
    	checkActivation();
    	
    	loadSavedValues();
    	
        statusCode = "776";
        
        
        // expectedKey is rebuilt from "" on every call, so a second startApp after a pause does
        // not double it; the ints below are appended in decimal form.
        expectedKey =  "" + store.altCode;
        
        statusCode = "235";
        
        statusCode = "553";
        
        expectedKey += 565;
        
        statusCode = "245";
        
        expectedKey += 2008;
        
        // Also reassigned, not appended to, on each call; both keys are read only later, by
        // validateKey.
        masterKey = "142536";
        statusCode = "8964";
        statusCode = "970";
        masterKey += 475869;
        statusCode = "155";
        masterKey += 2008;
    }

    /**
     * A record that is empty or holds filler keeps the canvas default; a non-numeric record throws
     * NumberFormatException, which is not caught here.
     */
    private void loadSavedValues() {
	String colorValue = "", mainFontValue = "";
	
	colorValue = store.readRecord(colorSchemeRecordIndex);
	if ( ! matches( colorValue, "" ) )
            mainScreen.colorScheme = Integer.parseInt(colorValue);
	cachedColorScheme = mainScreen.colorScheme;

	mainFontValue = store.readRecord(mainFontRecordIndex);
	if ( ! matches( mainFontValue, "" ) ) 
	    mainScreen.mainFontIndex = Integer.parseInt(mainFontValue);
	cachedMainFont = mainScreen.mainFontIndex;

	String smallFontValue = "";
	smallFontValue = store.readRecord(smallFontRecordIndex);
	if ( ! matches( smallFontValue, "" ) ) 
	    mainScreen.smallFontIndex = Integer.parseInt(smallFontValue);
	cachedSmallFont = mainScreen.smallFontIndex;    
    }

    public void destroyApp(boolean unconditional) {
    
       // Each step has its own try, so a failed save still lets the store close and the canvas be
       // destroyed.
       try {
       	   saveChangedValues();
       } catch (Exception e) {
       }

       try {
       	   store.closeStore();
       } catch (Exception e) {
       }
       
       mainScreen.destroy();
       
    }

    /**
     * Converts each setting to text with + "" and writes only values that differ from those cached
     * at load.
     */
    private void saveChangedValues() {
	if ( cachedColorScheme != mainScreen.colorScheme ) 
    	    store.writeRecord(mainScreen.colorScheme + "", colorSchemeRecordIndex);
	if ( cachedMainFont != mainScreen.mainFontIndex ) 
    	    store.writeRecord(mainScreen.mainFontIndex + "", mainFontRecordIndex);
	if ( cachedSmallFont != mainScreen.smallFontIndex ) 
    	    store.writeRecord(mainScreen.smallFontIndex + "", smallFontRecordIndex);
    }

    public void commandAction(Command command, Displayable displayable) {
    	// Implementa\u00e7\u00e3o da classe CommandListener.
    	if( command == activateCommand ) {
            showActivationForm();
    	} else if( command == activateFormCommand ) {
    	    // Reached from the activation form's command; checkActivation runs after validateKey
    	    // so that a key stored just now removes the activate command at once.
    	    mainScreen.pause();
    	    // Pause then resume restarts the screen so it reflects the new activation state; done
    	    // first, so validateKey's alert is shown after the screen and not replaced by it.
    	    mainScreen.resume();
    	    validateKey();
    	    checkActivation();
    	} else if ( command == marNowCommand || command == nowFormCommand ) {
    	    // Clearing both shift flags before resume brings the canvas back to the current time.
    	    mainScreen.dayShifted = false;
    	    mainScreen.hourShifted = false;
    	    mainScreen.resume();
        } else if ( command == exitCommand) {
            // Under MIDP, notifyDestroyed does not call destroyApp, so cleanup is called here
            // first.
            destroyApp(false);
            notifyDestroyed();
        } else if ( command == marDateCommand ) {
            mainScreen.pause();
    	    showDateForm();
    
    	} else if ( command == dateFormCommand ){
    
    		// Copies the date and time picked in the form into a Calendar, and the canvas restarts
    		// from that moment.
    		Calendar calendarEntry = Calendar.getInstance();
        	calendarEntry.setTime( dateField.getDate() );
        	mainScreen.pause();
        	mainScreen.startAt( calendarEntry );
        }
    }

    /**
     * Built once; adding a command already on a screen has no effect in MIDP, so repeated calls do
     * not duplicate commands.
     */
    private void showDateForm() {
        if ( dateForm == null ) {
        	dateForm = new Form("Mar\u00e9 da Data");
        	dateForm.append("Informe a DATA/HORA\n");
            // Seeded only on first build, from the canvas's tide calendar; later visits keep the
            // last date entered.
            dateField.setDate( mainScreen.tideTable.calendar.getTime() );
            dateForm.append(dateField);
            dateForm.append("Pressione 'Data'.");
    	}
    	
	dateForm.addCommand( nowFormCommand );
	dateForm.addCommand( dateFormCommand );
		
    	dateForm.setCommandListener(this);
    	display.setCurrent(dateForm);
    	
    }

    final void showActivationForm() {
    	if(activationForm == null) {
            activationForm = new Form("Mar\u00e9s 2008-Natal");
            activationForm.append("\n   Tela de "+ activationWord +"\u00e7\u00e3o\n");
            activationForm.append(serialItem);
            activationForm.append(keyField);
            activationForm.append("");
            activationForm.append("Insira na caixa acima a chave de "+ activationWord +"\u00e7\u00e3o.");
            activationForm.append("Caso n\u00e3o tenha esta chave, solicite-a pelo e-mail contato@exemplo.example"
               + "fornecendo seu n\u00famero serial");
            
    	}
    	
    	// Refreshes device identity before showing the serial, so a serial created now appears on
    	// the form; a filler serial shows as "".
    	initDeviceIdentity();
    	
    	serialItem.setText( store.readRecord(serialRecordIndex) );
    	activationForm.addCommand( activateFormCommand );
        activationForm.setCommandListener(this);
        display.setCurrent(activationForm);
    }

    
    /**
     * Needs a string of decimal digits, otherwise parseInt throws. First it reverses the key and
     * sums index times digit. For each reversed digit d at position i it then appends, in decimal,
     * the four mask digits at position d plus i*117 + len + sum + d. Last, it keeps the final len
     * characters. Example "12": the reversed form is "21" and sum = 1*2 = 2, so at i = 0 the term
     * is four mask digits + 0 + 2 + 2 + 2.
     */
    private static String computeCheckKey(String key) {
	//
	//create a checking key based on a given key
	//
	//First, declare and fill with numbers the masks arrays:
	//
	String m1 = "" + 85132;
	m1 += 96407;
	String m2 = "" + 91685;
	m2 += 40237;
	String m3 = "" + 63170;
	m3 += 85942;
	String m4 = "" + 59642;
	m4 += 38170;
	
	String keyBcked = "";
	String b = "";
	
	int i, j;
	int keyDigit;
	
	int len = key.length();
	int sum = 0;
	
	for ( i = (len - 1); i > -1; i--) {
	    b = key.substring(i, i + 1);
	    keyBcked = keyBcked + b;
	    keyDigit = Integer.parseInt(key.substring(i, i + 1));
	    sum += ( i * keyDigit );
	}
	key = keyBcked;
	
	b = "";
	int mi = 0;
	
	for ( i = 0; i < len; i++) {
	    mi = Integer.parseInt(key.substring(i, i + 1)) % 10;
	    mi = Integer.parseInt(m1.substring(mi, mi + 1)) + Integer.parseInt(m2.substring(mi, mi + 1)) + Integer.parseInt(m3.substring(mi, mi + 1)) + Integer.parseInt(m4.substring(mi, mi + 1)) + ( i * 117 ) + len + sum + Integer.parseInt(key.substring(i, i + 1));
	    b = b + mi;
	}
	
	j = b.length();
	
	// Terms are often several digits long, so b is longer than the key; this keeps its last
	// key.length() characters.
	m1 = b.substring(j - key.length(), j);
	
	return m1;
    }

    /**
     * Accepts the entered key if it equals the derived check key, or expectedKey followed by the
     * serial. On success it stores checkKey, not the text typed, in the key record, since
     * checkActivation compares against that value. The masterKey branch turns on test mode without
     * storing anything.
     */
    private void validateKey() {
            //
            //This method is supposed to activate the program
            //if the correct key is entered
            //

        String keyStored=null;
        String currentKey=null;
        String checkKey=null;

	currentKey = keyField.getString();

	keyStored = store.readRecord(serialRecordIndex);
	checkKey = computeCheckKey(keyStored);

        try {
           if ( ! matches(currentKey, checkKey) 
           && ! matches(currentKey, expectedKey + keyStored) ) {
		    if ( matches( currentKey, masterKey ) ) {
                        keyField.setString("");                 
                        mainScreen.refresher.suspended = true;         
                        mainScreen.testMode = true;
                    } else {
                	        mainScreen.refresher.suspended = false;
                    	        mainScreen.testMode = false;
                	        showAlert("INV\u00c1LIDO","C\u00f3digo inv\u00e1lido.\nA "+ activationWord +"\u00e7\u00e3o n\u00e3o pode ser concluida.");
                    }
                } else{
                    keyField.setString("");
                    store.writeRecord(checkKey, keyRecordIndex);
                    showAlert("" + activationWord + "", "" + activationWord + "\u00e7\u00e3o foi feita com SUCESSO");
                }
        } catch (Exception e) {
        }

        // Clears the field on every path, including when an exception was swallowed.
        keyField.setString("");
    }

    /**
     * Activation holds when the key record equals computeCheckKey of the stored serial; a reset of
     * either record by initDeviceIdentity therefore drops it.
     */
    private void checkActivation() {
        //
        //This method is called at the beginning of app execution 
        //and indicate if the app was already activated
        //And also enables the repaint thread's minute ticks
        //
        String storedKey="";
        String checkKey="";


        storedKey = store.readRecord(keyRecordIndex);
        checkKey = computeCheckKey( store.readRecord(serialRecordIndex) ); 
                  
        try {
            if ( matches(storedKey, checkKey) ) {
        	        //
        	        //if key matches, then disable activationCommand
        	        //and display the actual numbers 
            			//
        	        mainScreen.refresher.suspended = true;    
        	        mainScreen.testMode = false;
        	        mainScreen.removeCommand(activateCommand);
            }
        } catch (Exception e) {
        }
        
        // Set in every case, so from now on the refresher times repaints to whole minutes instead
        // of every 500 ms.
        mainScreen.refresher.tickEnabled = true;
        
    }//end checkActivation()

    /**
     * Shown with the default timeout; MIDP then returns to the screen that was current before.
     */
    private void showAlert( String title, String mensagem) {
        alert = new Alert(title, mensagem, null, AlertType.WARNING);
        display.setCurrent(alert);    
    }

    /**
     * Works in three steps. If the platform name differs from the stored one, or no name is stored
     * yet, it stores the new name and resets the key and serial to filler. Next it probes vendor
     * IMEI properties in a fixed order and keeps a value longer than 13 characters as the serial.
     * If the serial is still shorter than 3 characters, it derives one from the current time.
     */
    private void initDeviceIdentity() {
    	String value = null;
    	String recordCode = null; 
    	String serialNumber = null;
    	
	try {
        	
        	recordCode = store.readRecord(nameRecordIndex);
						
    		value = System.getProperty("microedition.platform");
			
		if ( value == null) {
    			value = System.getProperty("device.name");
    		}
    			
    		if ( value == null) {
			value = "nome";		
		}
					
		// A first run also lands here, since recordCode is "" and so never matches a property
		// value or "nome".
		if ( ! matches(value, recordCode) ) {
        		store.writeRecord(value, nameRecordIndex);
            		store.writeRecord(fillValue, keyRecordIndex);
            		store.writeRecord(fillValue, serialRecordIndex);
		}
    	} catch (Exception e) {
	}
    	
    	serialNumber = store.readRecord(serialRecordIndex);
        	
    	try {
            	value = System.getProperty("com.nokia.mid.imei");
            		
        	if(value == null) {
        		value = System.getProperty("phone.imei");
	    	}

        	if(value == null) {
            		value = System.getProperty("com.nokia.IMEI");
            	}
                    		
            	if(value == null) {
            		value = System.getProperty("com.nokia.imei");
            	}
            	
            	if(value == null) {
        		value = System.getProperty("com.sonyericsson.imei");
            	}

            	if(value == null) {    
            		value = System.getProperty("com.sony.imei");
            	}
            		
            	if(value == null) {
        		value = System.getProperty("IMEI");
            	}
            	
            	if(value == null) {
        		value = System.getProperty("imei");
            	}
        	
        	if(value == null) {
        		value = System.getProperty("com.motorola.IMEI");
        	}

		if(value == null) {
        		value = System.getProperty("com.samsung.imei");
           	}
        	
        	if(value == null) {
        		value = System.getProperty("com.siemens.imei");
            	}
                    	
            	if(value == null) {
        		value = System.getProperty("com.siemens.IMEI");
            	}
                   
            	if(value == null) {
        		value = System.getProperty("com.lg.imei");
            	}
            		
		if(value == null) {
        		value = System.getProperty("com.gradiente.imei");
		}
                    	
		if(value == null) {
            		value = System.getProperty("com.j2me.imei");
		}
		    	
		// Turns a null from every probe into "null", four characters long, so it falls into the
		// short branch below.
		value = value + "";
		    			    	
		if ( value.length() > 13 ) {
			if ( ! matches(value, serialNumber) ) {
    				store.writeRecord(value, serialRecordIndex);
			}
            	} else {
	        	// No usable IMEI now: a long serial stored earlier is reset to filler, so a
	        	// time-based serial replaces it below.
	        	if ( serialNumber.length() > 13 ) {
					store.writeRecord(fillValue, serialRecordIndex);
	            	}
	        }
    	} catch (Exception e){
    	}

		
	serialNumber = store.readRecord(serialRecordIndex);
	int i, j, k;
    
    	// Filler reads back as "", so a reset or never-set serial takes this branch.
    	if ( serialNumber.length() < 3 ) {
		//no serial yet: derive one from the current time
		value = "";
        	Calendar rightNow = Calendar.getInstance();
        	Date nowInDate = rightNow.getTime();
        	long ahora = nowInDate.getTime();
        	String digits = ahora + "";
        	k = digits.length();
        	i = k - 1;
        	while ( i >= 1 ) {
            		j = i - 1;
			// Appends one term per digit pair, e.g. digits d1 = 3, d0 = 1 at i = 1 give
			// 3*2*1*(1+5) + 1*7 = 43.
			value += (Integer.parseInt(digits.substring(i, i + 1)) * 2 * i * (Integer.parseInt(digits.substring(j, j+1) ) + 5)) + ( i * 7 );
            		i--;
        	}
			
        	// Takes the 10 characters ending at position k of the term string, k being the count
        	// of time digits; the terms together run longer than k because each is at least i*7.
        	value = value.substring(k - 10, k);
        	store.writeRecord(value, serialRecordIndex);
    	}
    }//initDeviceIdentity

}
