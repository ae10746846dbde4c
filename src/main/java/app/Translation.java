/*
 * Supplies the program's UI texts through the shared static strings object: English defaults come
 * from EnglishStrings, then a locale-named text resource overrides them line by line. Constructing
 * Translation does the loading, so it must happen before other code reads Translation.strings,
 * which is null until then. The resource is read byte by byte; each CRLF-ended line outside quotes
 * becomes one string, and its line number picks the field through setTranslated. Empty lines keep
 * the English text, and a read or decoding failure stops loading but keeps what was already
 * applied.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

////////////////////////////////////////////////////////////////////////////////
//
// Translation class
// provides strings in local language
//
public class Translation {

  //////////////////////////////////////////////////////////////////////////////
  // 
  // inner class to provide strings for translation
  //
  class TranslatedStrings {

      String OK_COMMAND_LABEL;
      String YES_COMMAND_LABEL;
      String NO_COMMAND_LABEL;
      String CANCEL_COMMAND_LABEL;
      String REPLACE_COMMAND_LABEL;
      String EXIT_COMMAND_LABEL;
      String BACK_COMMAND_LABEL;
      String BACKTOMAIN_COMMAND_LABEL;
      String PLAY_COMMAND_LABEL;
      String JUKEBOX_COMMAND_LABEL;
      String EDIT_COMMAND_LABEL;
      String RETURN_COMMAND_LABEL;
      String LOAD_COMMAND_LABEL;
      String STORE_COMMAND_LABEL;
      String SEND_COMMAND_LABEL;
      String STORERINGTONE_COMMAND_LABEL;
      String DELETE_COMMAND_LABEL;
      String DELETE_ALL_COMMAND_LABEL;
      String HELP_COMMAND_LABEL;
      String ABOUT_COMMAND_LABEL;
      String OPTIONS_COMMAND_LABEL;
      String VOLUME_LABEL;
      String LIGHT_LABEL;
      String DOWNLOADING;
      String APP_TITLE;
      String STORE_RINGTONE_TITLE;
      String SAVE_TITLE;
      String LOAD_TITLE;
      String DELETE_TITLE;
      String DOWNLOAD_TITLE;
      String ABOUT_TITLE;
      String HELP_TITLE;
      String OPTIONS_TITLE;
      String HELP_TEXT;
      String FILE_EXIST_QUESTION;      
      String SAVE_QUESTION;
      String DELETE_QUESTION1;
      String DELETE_QUESTION2;
      String DELETE_ALL_QUESTION;
      String FORMAT_ERROR;
      String RECEIVE_ERROR;
      String SESNOTAVAILABLE_ERROR;
      String SEND_SUCCESS;
      String RECEIVE_SUCCESS;
      String EXIT_TEXT;
      String SESNOTAVAILABLE_ERROR1;
      String SESNOTAVAILABLE_ERROR2;
      String LED_LABEL;
      String LED_Off;
      String LED_Strobo;
      String LED_Speed;
      String LED_Wave;
      String LED_Runway;
      String LED_Eternity;
      String LED_Lighthouse;
      String LED_Beat;
      String LED_Trance;

      void setTranslated( int lineIndex, String string ) {
        switch( lineIndex ) {
          case  2:  OK_COMMAND_LABEL = string; break;
          case  3:  YES_COMMAND_LABEL = string; break;
          case  4:  NO_COMMAND_LABEL = string; break;
          case  5:  CANCEL_COMMAND_LABEL = string; break;
          case  6:  REPLACE_COMMAND_LABEL = string; break;
          case  7:  EXIT_COMMAND_LABEL = string; break;
          case  8:  BACK_COMMAND_LABEL = string; break;
          case  9:  BACKTOMAIN_COMMAND_LABEL = string; break;
          case 10:  JUKEBOX_COMMAND_LABEL = string; break;
          case 11:  EDIT_COMMAND_LABEL = string; break;
          case 12:  RETURN_COMMAND_LABEL = string; break;
          case 13:  LOAD_COMMAND_LABEL = string; break;
          case 14:  STORE_COMMAND_LABEL = string; break;
          case 15:  STORERINGTONE_COMMAND_LABEL = string; break;
          case 16:  DELETE_COMMAND_LABEL = string; break;
          case 17:  HELP_COMMAND_LABEL = string; break;
          case 18:  ABOUT_COMMAND_LABEL = string; break;
          case 19:  OPTIONS_COMMAND_LABEL = string; break;
          case 20:  VOLUME_LABEL = string; break;
          case 21:  LIGHT_LABEL = string; break;
          case 22:  DOWNLOADING = string; break;
          case 23:  APP_TITLE = string; break;
          case 24:  STORE_RINGTONE_TITLE = string; break;
          case 25:  SAVE_TITLE = string; break;
          case 26:  LOAD_TITLE = string; break;
          case 27:  DELETE_TITLE = string; break;
          case 28:  DOWNLOAD_TITLE = string; break;
          case 29:  ABOUT_TITLE = string; break;
          case 30:  HELP_TITLE = string; break;
          case 31:  OPTIONS_TITLE = string; break;
          case 32:  HELP_TEXT = string; break;
          case 33:  FILE_EXIST_QUESTION = string; break;
          case 34:  SAVE_QUESTION = string; break;
          case 35:  DELETE_ALL_QUESTION = string; break;
          case 36:  DELETE_ALL_COMMAND_LABEL = string; break;
          case 37:  DELETE_QUESTION1 = string; break;
          case 38:  DELETE_QUESTION2 = string; break;
          case 39:  FORMAT_ERROR = string; break;
          case 40:  RECEIVE_ERROR = string; break;
          case 41:  SESNOTAVAILABLE_ERROR = string; break;
          case 42:  SEND_SUCCESS = string; break;
          case 43:  RECEIVE_SUCCESS = string; break;
          case 44:  EXIT_TEXT = string; break;
          case 45:  SEND_COMMAND_LABEL = string; break;
          case 46:  SESNOTAVAILABLE_ERROR1 = string; break;
          case 47:  SESNOTAVAILABLE_ERROR2 = string; break;
          case 48:  LED_LABEL = string; break;
          case 49:  PLAY_COMMAND_LABEL = string; break;
          case 50:  LED_Off = string; break;
          case 51:  LED_Strobo = string; break;
          case 52:  LED_Speed = string; break;
          case 53:  LED_Wave = string; break;
          case 54:  LED_Runway = string; break;
          case 55:  LED_Eternity = string; break;
          case 56:  LED_Lighthouse = string; break;
          case 57:  LED_Beat = string; break;
          case 58:  LED_Trance = string; break;
        }
      }
    };

  //////////////////////////////////////////////////////////////////////////////
  //
  // inner class to provide english strings as default
  //
  private class EnglishStrings extends TranslatedStrings {
    /**
     * Assigns every field declared in TranslatedStrings, so no string is null even when no
     * resource file is found or it has fewer lines.
     */
    EnglishStrings() {
      // Each default is built with new String, so texts that read alike, such as ABOUT_TITLE and
      // ABOUT_COMMAND_LABEL, are still different objects; command handlers like
      // StoreRingtoneScreen.commandAction compare labels with ==, which tests object identity, not
      // text.
      OK_COMMAND_LABEL = new String("OK");
      YES_COMMAND_LABEL = new String("Yes");
      NO_COMMAND_LABEL = new String("No");
      CANCEL_COMMAND_LABEL = new String("Cancel");
      REPLACE_COMMAND_LABEL = new String("Replace");
      EXIT_COMMAND_LABEL = new String("Exit");
      BACKTOMAIN_COMMAND_LABEL = new String("Back to Main Menu");
      BACK_COMMAND_LABEL = new String("Back");
      PLAY_COMMAND_LABEL = new String("Play");
      JUKEBOX_COMMAND_LABEL = new String("Jukebox");
      EDIT_COMMAND_LABEL = new String("Start");
      RETURN_COMMAND_LABEL = new String("Return to Composer");
      LOAD_COMMAND_LABEL = new String("Load Session");
      STORE_COMMAND_LABEL = new String("Save Session");
      SEND_COMMAND_LABEL = new String("Send Session");
      STORERINGTONE_COMMAND_LABEL = new String("Save as Ringtone");
      DELETE_COMMAND_LABEL = new String("Delete Session");
      DELETE_ALL_COMMAND_LABEL = new String("Delete All Sessions");
      HELP_COMMAND_LABEL = new String("How to Use");
      ABOUT_COMMAND_LABEL = new String("About");
      OPTIONS_COMMAND_LABEL = new String("Options");
      VOLUME_LABEL = new String("Volume");
      LIGHT_LABEL = new String("Light");
      DOWNLOADING  = new String("Downloading...");
      APP_TITLE = new String("Cubasis Mobile");
      STORE_RINGTONE_TITLE = new String("Save as Ringtone");
      SAVE_TITLE = new String("Save");
      LOAD_TITLE = new String("Load");
      DELETE_TITLE = new String("Delete");
      DOWNLOAD_TITLE = new String("Download");
      ABOUT_TITLE = new String("About");
      HELP_TITLE = new String("How to Use");
      OPTIONS_TITLE = new String("Options");
      HELP_TEXT = new String("CubasisMobile allows you to compose music on your Nordphone N10 and store it "
          + "as a new ringtone. Each Session holds 3 musical Templates per Track: square, "
          + "circle, triangle. You can vary these Phrases over a total length of 4 bars."
          + " Key 0: Play Pattern"
          + " Key 1: Play Session"
          + " Key 3: Stop Sound"
          + " Key 2/8/4/6: Navigate Up/Down/Left/Right"
          + " Key 5: Change template"
          + " Key Up/Down: Increase/Decrease Tempo");
      FILE_EXIST_QUESTION = new String("Session exists, replace ?");      
      SAVE_QUESTION = new String("Do you want to save the current session first ?");
      DELETE_ALL_QUESTION = new String("Are you sure to delete all Sessions ?");
      // A translated line keeps its spaces, since the parser drops only tabs, so leading or
      // trailing spaces in pieces like this one can be given in the resource file.
      DELETE_QUESTION1 = new String("Delete ");
      DELETE_QUESTION2 = new String(" ?");
      FORMAT_ERROR = new String("Invalid session format");
      RECEIVE_ERROR = new String("Error while receiving Session, invalid format");
      SESNOTAVAILABLE_ERROR = new String("You just received a new Composition. You don\u00b4t have the required Session on your phone, but you can get "
          + "it at www.handset-vendor.example or www.studio-vendor.example.");
      SEND_SUCCESS = new String("Your Composition was sent successfully");
      RECEIVE_SUCCESS = new String("You just received a new Composition by SMS.");
      EXIT_TEXT = new String("Find more sessions at www.handset-vendor.example and www.studio-vendor.example");
      SESNOTAVAILABLE_ERROR1 = new String("This composition needs the session ");
      SESNOTAVAILABLE_ERROR2
          = new String(", which can not be found. You can get it at www.handset-vendor.example or www.studio-vendor.example.");
      LED_LABEL = new String("Led");
      LED_Off = new String("Off");
      LED_Speed = new String("Speed");
      LED_Lighthouse = new String("Lighthouse");
      LED_Wave = new String("Wave");
      LED_Beat = new String("Beat");
      LED_Runway = new String("Runway");
      LED_Trance = new String("Trance");
      LED_Eternity = new String("Eternity");
      LED_Strobo = new String("Strobo");
    } 
  };


  /**
   * Replaced with a fresh object on every construction of Translation.
   */
  public static TranslatedStrings strings;  
  
  //////////////////////////////////////////////////////////////////////////////
  //
  // constructor tries to read operating system locale and an associated
  // txt file containing the translated strings, using english if any of
  // these fail
  //
  Translation() {
    // Defaults are set first, so every return below and any failure before the first stored line
    // leave complete English texts.
    strings = new EnglishStrings();
    try {
      String language = System.getProperty( "microedition.locale" );
      // A relative name resolves in this class's package, e.g. locale "de-DE" asks for
      // app/de-DE.txt; a null locale property concatenates to "null.txt".
      InputStream stream = getClass().getResourceAsStream( language + ".txt");
      if( stream == null ) {
        stream = getClass().getResourceAsStream( "en.txt");
        if( stream == null ) {
          // Neither the locale file nor en.txt exists, so the English defaults stay.
          return;
        }
      }
      // lineIndex counts CRLF line ends outside quotes, paragraphStart is the count of open
      // quotes, and charCount is only tested for zero to tell whether the current line has any
      // text yet.
      int lineIndex = 0, paragraphStart = 0, charCount = 0;
      ByteArrayOutputStream strBuf = new ByteArrayOutputStream();
      // These two placeholder bytes later hold the big-endian length that DataInputStream.readUTF
      // expects before the modified UTF-8 bytes.
      strBuf.write( 0 ); strBuf.write( 0 ); // 1st two byte = string length
      for( int r = stream.read(); r != -1; r = stream.read() ) {
        byte c = (byte)r;
        if( c == '\r' ) {          
          // Reads one byte ahead: a CR not followed by LF, or any CR inside a quoted paragraph, is
          // stored together with the next byte as text, which lets one entry span several lines.
          c = (byte)stream.read(); if( c != '\n' || paragraphStart > 0 ) {
            charCount++; strBuf.write( '\r' ); strBuf.write( c ); continue;
          }
          if( ++lineIndex > 1 ) {
            byte[] buf = strBuf.toByteArray();
            // Example: 5 text bytes give buf.length 7, len 5, and prefix bytes 0x00 0x05.
            int len = buf.length-2; buf[1] = (byte)len; buf[0] = (byte)(len>>8);
            ByteArrayInputStream strInput = new ByteArrayInputStream( buf );
            DataInputStream strStream = new DataInputStream( strInput );
            String string = strStream.readUTF();
            // An empty line leaves the English default in place.
            if( string.length() > 0 )
              strings.setTranslated( lineIndex, string );
          }
          strBuf.reset(); strBuf.write( 0 ); strBuf.write( 0 );
          paragraphStart = charCount = 0;
        } else if( c == '\"' ) {
          // A quote with no text before it on the line opens a paragraph and a later quote closes
          // it; quotes are never stored. E.g. "Press 5<CR><LF>to change" followed by CRLF stores
          // one entry with the inner CRLF kept.
          if( charCount == 0 )
            paragraphStart++;
          else if( paragraphStart > 0 )
            paragraphStart--;
        } else if( c != '\t' ) {
          // Tabs are dropped; a bare LF is not a line end and is stored as text.
          charCount++; strBuf.write( c );
        }
      }
      // Bytes after the last line-ending CRLF are still in strBuf here and are never stored.
      stream.close();
    } catch( Throwable e ) {
      // Any translations applied before the failure remain, with English for the rest.
      System.err.print( e.getMessage() );
    }
  }
}
