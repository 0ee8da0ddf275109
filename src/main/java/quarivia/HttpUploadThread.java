/*
 * Uploads one local file to an HTTP or HTTPS server as a multipart/form-data POST on a background
 * thread, and keeps a persistent list of uploads still to be retried. Each constructor stores the
 * file path, name, URL choice and optional call data. When the engine's uploadRetry is above zero,
 * most constructors also append a "name,path," pair to the engine's shared pendingUploads string.
 * After start(), run resolves the target URL, fills placeholders into the URL and file name, and
 * picks a TLS protocol through two static fields shared by all uploads. It then opens the
 * connection, with up to two fallback attempts, streams the header, file bytes and trailer, and
 * reads the response code. Finally it removes the pair from pendingUploads on success, and then
 * either deletes the local file or keeps it listed for a later retry.
 */
package quarivia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Each instance carries exactly one file. Its fields are filled by one of four constructors and
 * read by run on the new thread. The two static TLS fields are shared by every upload in the
 * process, so one upload's result changes the next upload's first protocol choice.
 */
public class HttpUploadThread  extends Thread
{       
    /**klassen der Engine*/
    PhoneCore engine = null;
    /**dateipfad fuer upload*/
    String  filePath = "";
    /**kurzer dateiname fuer upload*/
    String  fileName = "";  
    /**upload modus (2 = lokale datei nach dem upload loeschen)*/
    int uploadMode = 3;
    /**upload url aus der konfiguration nutzen wenn keine url uebergeben wurde*/
    boolean useDefaults = false;
    /**ist ein wiederholter upload (dann keine neue eintragung in dne upload liste machen)*/
    boolean isRetry = false;
    /**upload url (leer = url aus der konfiguration)*/
    String uploadUrl = "";
    /**call id*/
    String callId = "";
    /**name des users*/
    String userName = "";
    /**anrufer nummer*/
    String callerId = "";
    /**anzurufender nummer*/
    String calleeId = "";    
    /**last successful tls protocol*/
    static String lastTlsProtocol       = "";   
    /**
     * The protocol run last passed to setSystemProperty under "https.protocols". It starts empty,
     * so the first upload falls back to engine.tlsVersion or "TLSv1.2". Retries flip it between
     * "TLSv1.2" and "TLS".
     */
    static String tlsProtocol           = ""; 
    
    /**
     * 
     * @param path      upload data path
     * @param name      upload data short name
     * @param engine    pointer to engine
     */
    public HttpUploadThread(String path, String name, PhoneCore engine, int uploadMode, boolean isRetry)
    {
        try
        {
            this.engine =               engine;
            setName(                    "HTTPUp");
            // true lets run fall back to engine.uploadUrl and then engine.defaultUploadUrl when no
            // URL was given. It is also one of the conditions for deleting the local file after
            // the upload.
            useDefaults =               true;
            this.isRetry =              isRetry;
                        
            filePath =                  path;
            fileName =                  name;
            this.uploadMode =           uploadMode;
            // Stamped when the upload is constructed, not when run begins or ends.
            engine.lastHttpUploadTime = PhoneCore.now();
            
            // Only a first attempt is listed, so a retry built from the list does not add its own
            // pair again. The "name,path," layout with its trailing comma is what run rebuilds to
            // find and remove this exact pair.
            if(engine.uploadRetry >0 && !isRetry)
            {   
                engine.pendingUploads +=  fileName+","+filePath+","; 
                // Every change to pendingUploads in this class is followed by stamping
                // asynccfgsave with the current time.
                engine.config.asynccfgsave =  PhoneCore.now();
            }
        }
        catch(Throwable e)
        {this.engine.logException(2,     "HTTPFileUpload ctor", e);}
    }
    
    
    
    /**
     * 
     * @param path      upload data path
     * @param name      upload data short name
     * @param engine    pointer to engine
     */
    public HttpUploadThread(String path, String name, PhoneCore engine, int uploadMode, String callId, String userName, String callerId, String calleeId)
    {
        try
        {
            this.engine =               engine;
            setName(                    "HTTPU4p");
            useDefaults =               true;

                        
            filePath =                  path;
            fileName =                  name;
            this.uploadMode =           uploadMode;
            
            // These four values replace the CALLID, USER, CALLER and CALLED tokens in run, and are
            // sent as X- request headers. The other constructors leave them empty, so those tokens
            // stay unreplaced there.
            this.callId =               callId;
            this.userName =             userName;
            this.callerId =             callerId;
            this.calleeId =             calleeId;
            engine.lastHttpUploadTime = PhoneCore.now();
            
            // This constructor has no retry parameter, so isRetry is still false here. The pair is
            // always listed when retries are enabled.
            if(engine.uploadRetry >0 && !isRetry)
            {  
                engine.pendingUploads +=  fileName+","+filePath+"," ;
                engine.config.asynccfgsave =  PhoneCore.now();
            }
            
        }
        catch(Throwable e)
        {this.engine.logException(2,     "HTTPFileUpload ctor", e);}
    }
    
    /**
     * 
     * @param url       url fuer upload (nutzt standard config wenn leer gesetzt ist)
     * @param path      upload data path
     * @param name      upload data short name
     * @param engine    pointer to engine
     */
    public HttpUploadThread(String url, String path, String name, PhoneCore engine)
    {
        try
        {
            this.engine =               engine;
            setName(                    "HTTPUp2");
            // With useDefaults false, an empty url stays empty instead of using the engine's URLs.
            // uploadMode also stays 3 here, so run never deletes the local file for uploads made
            // this way.
            useDefaults =               false;
            
            uploadUrl =                 url;
            filePath =                  path;
            fileName =                  name;
            engine.lastHttpUploadTime = PhoneCore.now();
            
            if(engine.uploadRetry >0 && !isRetry)
            {        
                engine.pendingUploads +=  fileName+","+filePath+","; 
                engine.config.asynccfgsave =  PhoneCore.now();
            }
        }
        catch(Throwable e)
        {this.engine.logException(2,     "HTTPUpload ctor2", e);}
    }
    
    
    
    /**
     * 
     * @param path      upload data path
     * @param name      upload data short name
     */
    public HttpUploadThread(String path, String name)
    {
        try
        {
            // The engine comes from the PhoneCore singleton instead of a parameter. That is why
            // the catch below checks it for null before logging.
            engine =                PhoneCore.getInstance();
            setName(               "HTTPUp2");
            useDefaults =                false;
                        
            filePath =                  path;
            fileName =                  name;
            engine.lastHttpUploadTime = PhoneCore.now();
            
            if(engine.uploadRetry >0 && !isRetry)
            {  
                engine.pendingUploads +=  fileName+","+filePath+","; 
                engine.config.asynccfgsave =  PhoneCore.now();
            }
        }
        
        catch(Throwable e)
        {
            if(engine!=null)
            {
                engine.logException(2,     "HTTPUpload ctor3", e);
            }
        }
    }

    
    /**
     * Runs on the thread started for this instance. Only failures while opening the connection are
     * retried inside this method. Errors while writing the body or reading the response end the
     * attempt, and the file is then kept, listed or deleted by the rules near the end.
     */
    @Override
    public void run()
    {
        // Set only when a response code outside 400 to 699 arrives after at least one file byte
        // was sent. It decides between deleting the file and listing it for a retry.
        boolean isok =                      false;
        // this upload's pair on the retry list, as the constructor added it, before the name's
        // tokens are replaced
        String entry =                      fileName+","+filePath+",";
        try
        {
            try
            {
                engine.registerThread("HTTPFileUpload");
                // An empty path falls back to the name, so a caller may pass the full path as the
                // name alone.
                if(filePath.length() < 1)
                {
                    filePath =              fileName;
                }
                
                if(filePath.length() < 1)
                {
                    // With both empty, nothing is sent and no notification is made. Any pair the
                    // constructor listed stays in pendingUploads.
                    return;
                }
                
                engine.checkpoint("http9");
               
                // TLS choice order is the last protocol that succeeded in this process, then
                // engine.tlsVersion, then the current static value, then "TLSv1.2". For example,
                // with nothing configured the first upload uses TLSv1.2; if it succeeds, later
                // uploads start with TLSv1.2 through lastTlsProtocol.
                if(lastTlsProtocol.length() >0)
                {
                    tlsProtocol =           lastTlsProtocol;
                }
                else if(engine.tlsVersion.length() >0)
                {
                    tlsProtocol =           engine.tlsVersion;
                }
                else if(tlsProtocol.length() < 1)
                {
                    tlsProtocol =           "TLSv1.2";
                }
                PhoneCore.setSystemProperty(        "https.protocols",    tlsProtocol);

                
                String charset =           "UTF-8";
                OutputStream output =       null;
                PrintWriter writer =        null;
                String paraname =           "filename";
                // The boundary is the current time in milliseconds as hex. Each request declares
                // its own boundary in its Content-Type header, so two uploads started in the same
                // millisecond only share the text, not a request.
                String boundary =           Long.toHexString(System.currentTimeMillis()); // unique multipart boundary
                String CRLF =               "\r\n"; // Line separator required by multipart/form-data.  
                URLConnection connection =  null;
                // errorstage is a progress marker only. It is written into the log messages to
                // show how far an attempt got, and never changes control flow.
                int errorstage =            2;
                // Starts as 200. It is only read after getResponseCode has overwritten it.
                int responseCode =          HttpURLConnection.HTTP_OK;
                String url =                ""; 
                BufferedInputStream inputdata = null;
                try
                {
                    try 
                    {
                        errorstage =        3;
                        
                        url =               uploadUrl;
                        // URL resolution order is the constructor argument, then engine.uploadUrl,
                        // then engine.defaultUploadUrl. The fallbacks apply only when useDefaults
                        // is true.
                        if(url.length() < 1 && useDefaults)
                        {
                            url =           engine.uploadUrl;
                        }
                        if(url.length() < 1 && useDefaults)
                        {
                            url =           engine.defaultUploadUrl;
                        }
                        
                        // A given name is passed through shortFileName; a missing one is derived
                        // from the path. If the result is still empty, fileNameOf(filePath) is the
                        // last source.
                        if(fileName.length() < 1)
                        {
                            fileName =      engine.shortFileName(filePath);
                        }
                        else
                        {
                            fileName =      engine.shortFileName(fileName);
                        }
                        if(fileName.length() < 1)
                        {
                            fileName =      engine.fileNameOf(filePath);
                        }
                        
                        errorstage =        4;
                        
                        //replace vars in url
                        int varpos  =       url.indexOf("FILENAME");
                        // FILENAME takes precedence. THEFILE is looked for only when no FILENAME
                        // occurs, and only the first occurrence found is replaced.
                        if(varpos<0)
                        {
                            varpos  =       url.indexOf("THEFILE");
                        }
                        if(varpos>=0)
                        {
                            errorstage =    5;
                            url =           url.substring(0, varpos)+
                                            fileName+
                                            url.substring(varpos+(url.startsWith("FILENAME", varpos) ? 8 : 7));
                        }
                        // DATETIME and DATE_TIME are handled before DATE and TIME because those
                        // shorter tokens are substrings of them. Reordering these steps would
                        // split a DATETIME into a date followed by a separately formatted time.
                        if(url.indexOf("DATETIME")>=0)
                        {
                            url =           engine.replaceText(url,"DATETIME", PhoneCore.dateTimeString()); 
                        }
                        if(url.indexOf("DATE_TIME")>=0)
                        {
                            url =           engine.replaceText(url,"DATE_TIME", PhoneCore.dateTimeString()); 
                        }
                        if(url.indexOf("DATE")>=0)
                        {
                            url =           engine.replaceText(url,"DATE", PhoneCore.dateString()); 
                        }
                        if(url.indexOf("TIME")>=0)
                        {
                            url =           engine.replaceText(url,"TIME", PhoneCore.timeString()); 
                        }
                        if(url.indexOf("SERVER")>=0)
                        {
                            url =           engine.replaceText(url,"SERVER", engine.cleanServerAddress(engine.getConfigString(5343))); 
                        }
                        // A DATE still present after the SERVER substitution is filled with the
                        // date-time string rather than the date string.
                        if(url.indexOf("DATE")>=0)
                        {
                            url =           engine.replaceText(url,"DATE", PhoneCore.dateTimeString());
                        }
                        // Each call-data token is replaced only when its value is non-empty. With
                        // an empty value the token text stays in the URL as written.
                        if(callId.length() > 0)
                        {
                            if(url.indexOf("CALLID")>=0)
                            {
                                url =       engine.replaceText(url,"CALLID", callId);
                            }
                        }
                        if(userName.length() > 0)
                        {
                            if(url.indexOf("USER")>=0)
                            {
                                url =       engine.replaceText(url,"USER", userName);
                            }
                        }
                        if(callerId.length() > 0)
                        {
                            if(url.indexOf("CALLER")>=0)
                            {
                                url =       engine.replaceText(url,"CALLER", callerId);
                            }
                        }
                        if(calleeId.length() > 0)
                        {
                            if(url.indexOf("CALLED")>=0)
                            {
                                url =       engine.replaceText(url,"CALLED", calleeId);
                            }
                        }

                       
                        //replace vars in file name
                        int counter;
                        // The shared counter is incremented under the class lock so concurrent
                        // uploads get distinct values. It advances for every upload, even when the
                        // name has no COUNTER token.
                        synchronized(HttpUploadThread.class)
                        {
                            counter =       ++PhoneCore.uploadCounter;
                        }

                        if(fileName.indexOf("COUNTER")>=0)
                        {
                            // Example: "rec_COUNTER.wav" with counter 7 becomes "rec_" followed by
                            // intToStr(7) and ".wav".
                            fileName =      engine.replaceText(fileName, "COUNTER", PhoneCore.intToStr(counter));                        }
                        if(fileName.indexOf("DATETIME")>=0)
                        {    
                            fileName =      engine.replaceText(fileName, "DATETIME", PhoneCore.dateTimeString());
                        }
                        if(fileName.indexOf("DATE_TIME")>=0)
                        {
                            fileName =      engine.replaceText(fileName, "DATE_TIME", PhoneCore.dateTimeString());
                        }
                        // As in the URL, the date-time tokens were already consumed above, so DATE
                        // here only matches a standalone DATE.
                        if(fileName.indexOf("DATE")>=0)
                        {
                            fileName =      engine.replaceText(fileName, "DATE", PhoneCore.dateString());
                        }
                        if(fileName.indexOf("TIME")>=0)
                        {
                            fileName =      engine.replaceText(fileName, "TIME", PhoneCore.timeString());
                        }
                      
                        if(fileName.indexOf("SERVER")>=0)
                        {
                            fileName =      engine.replaceText(fileName, "SERVER", engine.cleanServerAddress(engine.getConfigString(5343)));
                        }
                        if(fileName.indexOf("DATE")>=0)
                        {
                            fileName =      engine.replaceText(fileName, "DATE", PhoneCore.dateTimeString());
                        }
                        if(callId.length() > 0)
                        {
                            if(fileName.indexOf("CALLID")>=0)
                            {
                                fileName =  engine.replaceText(fileName, "CALLID", callId);
                            }
                        }
                        if(userName.length() > 0)
                        {
                            if(fileName.indexOf("USER")>=0)
                            {
                                fileName =  engine.replaceText(fileName, "USER", userName);
                            }
                        }
                        if(callerId.length() > 0)
                        {
                            if(fileName.indexOf("CALLER")>=0)
                            {
                                fileName =  engine.replaceText(fileName, "CALLER", callerId);
                            }
                        }
                        if(calleeId.length() > 0)
                        {
                            if(fileName.indexOf("CALLED")>=0)
                            {
                                fileName =  engine.replaceText(fileName, "CALLED", calleeId);
                            }
                        }
                        
                        
                        // Backslashes become slashes and both quote kinds become underscores
                        // before the first attempt. The path rewriting during retries handles the
                        // other characters.
                        if(url.contains("\\"))
                        {
                            url =           engine.replaceText(url,"\\", "/");
                        }
                        if(url.contains("'"))
                        {
                            url =           engine.replaceText(url,"'", "_");
                        }
                        if(url.contains("\""))
                        {
                            url =           engine.replaceText(url,"\"", "_");
                        }
                        
                        engine.log(engine.uploadLogLevel, "EVENT, http upload to: "+url+" from file: "+filePath+" ("+fileName+")"); 
                        
                        // -2 marks "size unknown". It is replaced by engine.fileSize only in the
                        // upload modes that need the size.
                        long datasize =                         -2L;
                        errorstage =                            6;
                        // Only an all-lowercase or all-uppercase "https" prefix triggers
                        // initHttps; a mixed-case scheme does not.
                        if(url.indexOf("https")==0 || url.indexOf("HTTPS")==0)
                        {
                            engine.initHttps();
                        }
                        
                        boolean retryWithHttps =                false;
                        // Set when the first retry managed to change the TLS protocol. The
                        // path-rewrite step then flips the protocol once more.
                        boolean useTlsRetry =                   false;
                        
                        // retrylevel drives the retry steps. Trace when no TLS protocol has yet
                        // succeeded: attempt 1 plain; attempt 2 with the protocol flipped, leaving
                        // retrylevel at 1; attempt 3 after the path rewrite, leaving it at 4. A
                        // failure then ends the loop. When lastTlsProtocol is already set, or
                        // setting the property fails, the second attempt goes straight to the path
                        // rewrite and is the last one.
                        int retrylevel =                        0;
                        errorstage =                            64310; 

                        // The file part's type and the multipart text are known before the
                        // first pass, since a fixed length body counts them.
                        File f =                                new File(filePath);
                        String ct = "";
                        // The extension test matches anywhere after the first character, so
                        // "a.wav.txt" is also sent as audio/x-wav.
                        if(fileName.indexOf(".wav")>0)
                        {
                            ct="audio/x-wav";
                        }
                        else if(fileName.indexOf(".mp3")>0)
                        {
                            ct="audio/mpeg";
                        }
                        else if(fileName.indexOf(".gsm")>0)
                        {
                            ct="audio/x-gsm";
                        }
                        else if(fileName.indexOf(".ogg")>0)
                        {
                            ct="audio/ogg";
                        }
                        if(ct.length() < 1)
                        {
                            try 
                            {
                                ct = URLConnection.guessContentTypeFromName(f.getName());
                            } 
                            catch (Throwable ex) {/*No Output*/} 
                        }
                        
                        // guessContentTypeFromName returns null for unknown names. Both that and
                        // an empty result fall back to application/octet-stream.
                        if(ct == null || ct.length()<1)
                        {
                            ct =                            "application/octet-stream";
                        }
                        // The multipart text before and after the file's bytes.
                        String head =                           "--" + boundary + CRLF
                                                              + "Content-Disposition: form-data; name=\"param\"" + CRLF
                                                              + "Content-Type: text/plain; charset=" + charset + CRLF
                                                              + CRLF + paraname + CRLF
                                                              + "--" + boundary + CRLF
                                                              + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + CRLF
                                                              + "Content-Type: "+ct + CRLF
                                                              + "Content-Transfer-Encoding: binary" + CRLF
                                                              + CRLF;
                        // The CRLF ends the file bytes, and "--boundary--" ends the body. The byte
                        // length of head plus tail is added to the file size when a fixed content
                        // length is set.
                        String tail =                           CRLF + "--" + boundary + "--" + CRLF;

                        // Up to five passes are allowed, but retrylevel reaching 4 stops the loop
                        // after at most three connection attempts. A pass that gets an output
                        // stream always leaves the loop through the break below.
                        for(int retrycount=0; retrycount <=4; retrycount ++)
                        {                           
                            try
                            {
                                errorstage =                    64311; 
                                
                                // Closes the stream a failed earlier attempt may have left open
                                // before a new connection is made.
                                if(output!=null)
                                {
                                    try
                                    {
                                        output.close();
                                    }
                                    catch(Throwable e){}
                                }
                                output =                        null;
                                connection =                    null;
                                
                                errorstage =                    64000; 
                                if(retrycount > 0)
                                {
                                    if(retrylevel == 0)
                                    {
                                        // The TLS fallback is tried only while no protocol has
                                        // succeeded in this process. Otherwise retrylevel moves on
                                        // to the later steps at once.
                                        if(lastTlsProtocol.length() < 1)
                                        {
                                            errorstage =            64001; 
                                            
                                            String oldTlsProtocol = tlsProtocol;
                                            // Flip rule: empty, "TLS", "TLSv1.1" or "TLSv1.0"
                                            // becomes "TLSv1.2"; anything else becomes "TLS".
                                            // Example: a failed first attempt with "TLSv1.2" is
                                            // retried with "TLS".
                                            if(tlsProtocol.length() < 1 || tlsProtocol.equalsIgnoreCase("TLS") || tlsProtocol.equalsIgnoreCase("TLSv1.1") || tlsProtocol.equalsIgnoreCase("TLSv1.0"))
                                            {
                                                tlsProtocol =           "TLSv1.2"; 
                                            }
                                            else
                                            {
                                                tlsProtocol =           "TLS"; 
                                            }
                                            // If the property cannot be set, the TLS step counts
                                            // as used up and retrylevel advances. The path rewrite
                                            // then runs in this same pass.
                                            if(PhoneCore.setSystemProperty("https.protocols",    tlsProtocol))
                                            {
                                                engine.log(5, "EVENT, retry with TLS version: "+tlsProtocol+" (old was: "+oldTlsProtocol+")");
                                                useTlsRetry =           true;
                                            }
                                            else
                                            {
                                                retrylevel ++;
                                            }
                                        }
                                        else
                                        {
                                            retrylevel ++;
                                        }
                                    }
                                    // Levels 1 and 2 only advance retrylevel, so a pass arriving
                                    // at level 1 falls through to the path rewrite at level 3.
                                    if(retrylevel == 1)
                                    {
                                        retrylevel ++;
                                    }
                                    if(retrylevel == 2)
                                    {
                                        errorstage =            64002; 

                                        retrylevel ++;
                                    }
                                    if(retrylevel == 3)
                                    {
                                        errorstage =            64004; 

                                        // The path rewrite runs only for a URL containing one of
                                        // these characters or ending in an audio extension.
                                        // Otherwise the attempt simply repeats with the same URL.
                                        if(     url.contains("?")    || url.contains("|")    || url.contains("{")    || url.contains("}")    ||url.contains("<")    || url.contains(">")
                                            ||  url.contains("^")    || url.contains("'")    || url.contains("\"")   || url.contains("\\")    || url.contains("[")
                                            || url.contains("]")
                                            || url.endsWith(".wav") || url.endsWith(".mp3") || url.endsWith(".gsm") || url.endsWith(".ogg")
                                            )
                                        {
                                            errorstage =            64005; 

                                            if(retryWithHttps)
                                            {
                                                url =               "https"+url.substring(4);
                                            }
                                            // Applies the same flip rule again, so a first retry
                                            // that moved "TLSv1.2" to "TLS" goes back to "TLSv1.2"
                                            // for this last attempt.
                                            if(useTlsRetry)
                                            {
                                                if(tlsProtocol.length() < 1 || tlsProtocol.equalsIgnoreCase("TLS") || tlsProtocol.equalsIgnoreCase("TLSv1.1") || tlsProtocol.equalsIgnoreCase("TLSv1.0"))
                                                {
                                                    tlsProtocol =           "TLSv1.2"; 
                                                }
                                                else
                                                {
                                                    tlsProtocol =           "TLS"; 
                                                }
                                                PhoneCore.setSystemProperty("https.protocols",    tlsProtocol);
                                            }
                                            
                                            // Each listed character is rewritten through cutAfter
                                            // or replaceInUrl. Backslashes and quotes were already
                                            // replaced before the first attempt, so their branches
                                            // act only on what remains.
                                            if(url.contains("?"))
                                            {
                                                url =               engine.cutAfter(url, "?", true);
                                            }
                                            if(url.contains("\\"))
                                            {
                                                url =               engine.replaceInUrl(url, "\\", "/", true);
                                            }
                                            if(url.contains("["))
                                            {
                                                url =               engine.replaceInUrl(url, "[", "_", true);
                                            }
                                            if(url.contains("]"))
                                            {
                                                url =               engine.replaceInUrl(url, "]", "_", true);
                                            }
                                            if(url.contains("|"))
                                            {
                                                url =               engine.replaceInUrl(url, "|", "_", true);
                                            }
                                            if(url.contains("{"))
                                            {
                                                url =               engine.replaceInUrl(url, "{", "_", true);
                                            }
                                            if(url.contains("}"))
                                            {
                                                url =               engine.replaceInUrl(url, "}", "_", true);
                                            }
                                            if(url.contains("<"))
                                            {
                                                url =               engine.replaceInUrl(url, "<", "_", true);
                                            }
                                            if(url.contains(">"))
                                            {
                                                url =               engine.replaceInUrl(url, ">", "_", true);
                                            }
                                            if(url.contains("'"))
                                            {
                                                url =               engine.replaceInUrl(url, "'", "_", true);
                                            }
                                            if(url.contains("\""))
                                            {
                                                url =               engine.replaceInUrl(url, "\"", "_", true);
                                            }
                                            if(url.contains("^"))
                                            {
                                                url =               engine.replaceInUrl(url, "^", "_", true);
                                            }
                                            
                                            if(url.endsWith(".wav") || url.endsWith(".mp3") || url.endsWith(".gsm") || url.endsWith(".ogg"))
                                            {
                                                int lastSlash =    url.lastIndexOf("/");
                                                if(lastSlash > 9)
                                                {
                                                    url =           url.substring(0, lastSlash);
                                                }
                                            }
                                            
                                            engine.log(5, "EVENT, retry with changed http path: "+url);
                                        }
                                    }
                                    
                   
                                    // Counts this pass, so the catch below sees retrylevel at 4
                                    // after the path-rewrite attempt and gives up.
                                    retrylevel ++;
                                    errorstage =                    64006; 
                                    
                                }
                                
                                
                                errorstage =                    65000; 
                                // A fresh connection is built on every pass, using the URL as
                                // rewritten by the retry steps above.
                                connection =                    new URL(url).openConnection(); 
                                errorstage =                    65001; 
                                connection.setDoOutput(true); 
                                errorstage =                    65002; 
                                // 10 seconds to connect and 20 seconds for each read, including
                                // the wait for the response code.
                                connection.setConnectTimeout(10000); 
                                connection.setAllowUserInteraction(false);
                                connection.setReadTimeout(20000);
                                // The X- headers repeat the name and call data outside the
                                // multipart body. Values that were never given are sent as empty
                                // strings.
                                connection.setRequestProperty("X-type","fileupload");    
                                connection.setRequestProperty("X-filename",fileName);   
                                connection.setRequestProperty("X-user",userName);   
                                connection.setRequestProperty("X-caller",callerId);   
                                connection.setRequestProperty("X-called",calleeId);   
                                connection.setRequestProperty("X-callid",callId);   
                                connection.setRequestProperty("X-server",engine.cleanServerAddress(engine.getConfigString(5343))); 
                                
                                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary); 
                                    
                                errorstage =                            6007; 
                                try
                                {
                                    // Any non-zero httpUploadMode below 3 may use a fixed content
                                    // length: mode 2 always, other values only above 5 MiB
                                    // (5,242,880 bytes). Example: a 6,000,000-byte file in mode 1
                                    // is sent with length 6,000,000 plus the head and tail bytes.
                                    // Mode 0 and modes above 4 set neither fixed nor chunked
                                    // streaming.
                                    if(engine.httpUploadMode !=0 && engine.httpUploadMode < 3)
                                    {
                                        
                                        datasize =  engine.fileSize(filePath);
                                        // The size must be positive and fit the int that
                                        // setFixedLengthStreamingMode takes. Otherwise only a
                                        // warning is logged and the default streaming applies.
                                        if(datasize > 0 && datasize < 2147483646)
                                        {
                                            if(engine.httpUploadMode == 2 || datasize > (1024*1024*5))
                                            {
                                                // the body is the file and the multipart text around it
                                                datasize +=  (head + tail).getBytes(charset).length;
                                                engine.log(5, "EVENT, http set precalculated content length "+PhoneCore.longToString(datasize));
                                                ((HttpURLConnection)connection).setFixedLengthStreamingMode((int)datasize);   
                                            }
                                        }
                                        else
                                        {
                                            engine.log(5, "EVENT, http (warn) content length was not preset "+PhoneCore.longToString(datasize));
                                        }
                                    }
                                    else if(engine.httpUploadMode == 3 || engine.httpUploadMode == 4)
                                    {
                                        boolean chunked =            true;
                                        datasize =                   -2;
                                        // Mode 4 always streams in 1 MiB chunks. Mode 3 chunks
                                        // only files of 5 MiB or more and leaves smaller ones to
                                        // the default streaming.
                                        if(engine.httpUploadMode == 3)
                                        {
                                            datasize =  engine.fileSize(filePath);
                                            if(datasize < (1024*1024*5))
                                            {
                                                chunked =false;
                                            }
                                        }
                                    
                                        if(chunked)
                                        {
                                            engine.log(5, "EVENT, http set chuned streaming "+PhoneCore.longToString(datasize));
                                            ((HttpURLConnection)connection).setChunkedStreamingMode(1024*1024);   
                                        }
                                        else
                                        {
                                            engine.log(5, "EVENT, http (warn) not set chuned streaming "+PhoneCore.longToString(datasize));
                                        }
                                    }
                                }
                                catch(Throwable ex)
                                {
                                    // A failure while choosing the streaming mode is only logged,
                                    // and the attempt goes on with whatever mode was already
                                    // applied.
                                    engine.logException(5,"http apply httpuploadmode", ex);
                                }
                                errorstage =                    65003; 
                                // For HttpURLConnection, getOutputStream opens the connection. So
                                // this is where unreachable servers and TLS failures surface, and
                                // they are the only failures the loop retries.
                                output =                        connection.getOutputStream(); 

                            }
                            catch(Throwable e)
                            {
                                engine.logException(5,"upload error cannot open url oop: "+PhoneCore.intToStr(errorstage)+" at trycount: "+PhoneCore.intToStr(retrycount)+" url: "+url+" short: "+fileName, e);   
                                // Gives up on the fifth pass, after the path-rewrite attempt, or
                                // when the application or engine is shutting down. The rethrow
                                // goes to the catch after the loop.
                                if(retrycount >= 4 || retrylevel >= 4 || PhoneCore.appExiting || engine.stopping)
                                {
                                    throw e;
                                }
                                continue;
                            }

                            errorstage =                            6003; 
                            // The writer carries only the multipart text, and output carries the
                            // file bytes. Each append is followed by flush because PrintWriter's
                            // autoflush covers println, printf and format only; the header has to
                            // reach output before the raw bytes.
                            writer = new PrintWriter(new OutputStreamWriter(output, charset), true); 

                            // Send normal param, then the binary file's part header.
                            errorstage =                            6004; 
                            writer.append(head).flush();
                    
                            // The file is opened only after the connection and the header are
                            // written. A missing or locked file therefore fails outside the retry
                            // catch and ends the upload.
                            engine.waitForFile(filePath, 40000L);
                            inputdata = new BufferedInputStream(new FileInputStream(filePath));
                            errorstage =                            6008; 

                            errorstage =                            11;
                            // len counts only the file bytes, not the multipart text. An empty
                            // file therefore ends with len 0 and is reported as "no upload data".
                            byte[] buffer =new byte[2048];
                            int read;
                            int len = 0;
                            while ((read = inputdata.read(buffer)) != -1)
                            {
                                output.write(buffer, 0, read);
                                len +=read;
                            }
                            
                            errorstage =                            6009; 
                            try
                            {
                                // Flush failures here and below are only logged. A broken transfer
                                // then shows up when the response code is read.
                                output.flush();
                            }
                            catch(Throwable ex)
                            {
                                engine.logException(5,"http upload flush a", ex);
                            }
                            // CRLF closes the file part before the final "--boundary--" delimiter
                            // that ends the multipart/form-data.
                            writer.append(tail).flush();
                            errorstage =                            6010; 
                            try
                            {
                                writer.flush();
                            }
                            catch(Throwable ex)
                            {
                                engine.logException(5,"http upload flush b", ex);
                            }
                            try
                            {
                                output.flush();
                            }
                            catch(Throwable ex)
                            {
                                engine.logException(5,"http upload flush c", ex);
                            }
                    
                            try
                            {
                                // If no response code can be read, the upload failed: the catch
                                // below the loop notifies, and the file is kept for a retry.
                                responseCode = ((HttpURLConnection)connection).getResponseCode(); 
                                engine.log(5, "EVENT, http response: "+PhoneCore.intToStr(responseCode));
                            }
                            catch(Throwable ex)
                            {
                                engine.logException(4,"http upload cannot obtain response code", ex);
                                throw ex;
                            }
                            errorstage =                            6011; 
                            // Codes 400 to 699 count as a rejection whatever was sent. Any other
                            // code, for example 200 or 302, counts as success only if len is above
                            // zero.
                            if(responseCode>=400 && responseCode <700)
                            {
                                // server rejected the upload
                                engine.sendNotification("VREC,-1,4,3,"+url+","+"server response code "+PhoneCore.intToStr(responseCode)+",AUTO");  
                                engine.log(engine.uploadLogLevel, "WARNING, http upload server response code is "+PhoneCore.intToStr(responseCode)+" with data uploaded "+PhoneCore.intToStr(len)+" bytes for http upload to: "+url+" from file: "+filePath+" ("+fileName+")"); 

                            }
                            else if(len > 0)
                            {
                                isok =                      true;
                                if(tlsProtocol.length() >0)
                                {
                                    // Remembers the working protocol so later uploads start with
                                    // it and skip the TLS fallback step.
                                    lastTlsProtocol =       tlsProtocol;
                                }
                                
                                //success: remove file from retry cache
                                synchronized(engine)
                                {
                                    if(engine.uploadRetry >0 && engine.pendingUploads.length() > 0)
                                    {
                                        // only the whole pair goes, so other entries stay as they are
                                        engine.pendingUploads =       (","+engine.pendingUploads).replace(","+entry, ",").substring(1);
                                        engine.config.asynccfgsave =    PhoneCore.now();
                                    }
                                }
                                
                                
                                engine.sendNotification("VREC,-1,3,3,"+url+","+"uploaded "+PhoneCore.intToStr(len)+" bytes,AUTO");  
                                engine.log(engine.uploadLogLevel, "EVENT, http upload finished successfully "+PhoneCore.intToStr(len)+" bytes for http upload to: "+url+" from file: "+filePath+" ("+fileName+")"); 
                            }
                            else
                            {
                                //error: will be later retried
                                engine.sendNotification("VREC,-1,4,3,"+url+","+"no upload data,AUTO");  
                                engine.log(engine.uploadLogLevel, "WARNING, http no data uploaded "+PhoneCore.intToStr(len)+" bytes for http upload to: "+url+" from file: "+filePath+" ("+fileName+") to "+url); 
                            }
                            // Any response ends the loop, whether accepted, rejected or empty.
                            // Only failures before getOutputStream returned come back around.
                            break;
                        }
                        
                    }
                    catch(Throwable e)
                    {
                        if(e!=null)
                        {
                            // Reports uploadUrl, not the resolved url, so for default-url uploads
                            // this field comes from the constructor argument only.
                            engine.sendNotification("VREC,-1,4,3,"+engine.escape(uploadUrl)+","+engine.escape("upload error7 "+e.getMessage())+",AUTO");    
                        }
                        else
                        {
                            engine.sendNotification("VREC,-1,4,3,"+engine.escape(uploadUrl)+","+"upload error6"+",AUTO");    

                        }
                        // The log carries the resolved URL and the last errorstage, while the
                        // notification above shows only uploadUrl.
                        engine.logException(2,     "http upload error1 to "+url+" ("+fileName+" "+PhoneCore.intToStr(errorstage)+")", e);
                    }
                    
                }
                
                
                finally
                {
                    // Runs after success and failure alike, so the file handle and connection
                    // stream are released before the file may be deleted below.
                    try 
                    {
                        //close input file
                        if(inputdata != null)
                        {
                            try 
                            {
                                inputdata.close();
                            } 
                            catch (Throwable ex) {/*No Output*/} 
                        }
                        
                        
                        //close output stream
                        if(output!=null)
                        {
                            try 
                            {
                                output.close();
                            } 
                            catch (Throwable ex) {/*No Output*/} 
                        }

                        //close writer
                        if(writer!=null)
                        {
                            try
                            {
                                writer.close();
                            } 
                            catch (Throwable ex) {/*No Output*/} 
                        }
                    

                        // Clearing the references keeps the retry loop's own close step from
                        // touching these streams again.
                        inputdata =            null;
                        output =            null;
                        writer =            null;
                     }
                     catch (Throwable ex) 
                     {
                        engine.logException(5,"http upload close err "+fileName, ex);
                     } 
                }
                
                
                
            }
            catch(Throwable e)
            {
                if(e!=null)
                {
                    // Reached by failures outside the upload's own catch, such as in
                    // registerThread, checkpoint or the TLS property step, and by failures in the
                    // cleanup above.
                    engine.sendNotification("VREC,-1,4,3,"+engine.escape(uploadUrl)+","+engine.escape("upload error x "+e.getMessage())+",AUTO");    
                }
                else
                {
                    engine.sendNotification("VREC,-1,4,3,"+engine.escape(uploadUrl)+","+"upload error x"+",AUTO");    
                
                }
                engine.logException(2,     "http upload error4 "+fileName, e);
            }
            try
            {
                // Deletion needs useDefaults and uploadMode 2, so only the first two constructors
                // can delete the file. It then happens on success, when retries are off, or for a
                // retry when uploadRetry is 1. Example: uploadRetry 1 with a failed retry deletes
                // the file; uploadRetry 2 with a failed retry keeps it and leaves the list
                // untouched.
                if(useDefaults && uploadMode==2 && (isok || engine.uploadRetry < 1 || (isRetry && engine.uploadRetry < 2)))
                {
                    //delete local file on ok or on failed upload if neither offline nor retry mode is active (on error, local file will be used for later retries)
                    engine.log(5, "EVENT, removing local file "+filePath);
                    engine.deleteFile(filePath);
                    // Also removes the same base name with each audio extension, via
                    // changeExtension.
                    engine.deleteFile(engine.changeExtension(filePath, "wav"));
                    engine.deleteFile(engine.changeExtension(filePath, "mp3"));                
                    engine.deleteFile(engine.changeExtension(filePath, "ogg"));
                    engine.deleteFile(engine.changeExtension(filePath, "gsm"));
                    
                    
                    // Cleared whenever any file is deleted here, whether or not it was the current
                    // recording.
                    engine.lastRecordingFile =             "";
                }
                else if(!isok && engine.uploadRetry >0&& !isRetry)
                {    
                    engine.log(5, "EVENT, not removing local file h on fail and later retry: "+filePath);
                        
                    
                    synchronized(engine)
                    {
                        if(!(","+engine.pendingUploads).contains(","+entry))
                        {    
                            
                            engine.pendingUploads +=  entry; 
                            engine.config.asynccfgsave =  PhoneCore.now();
                        }
                    }
                    
                }
                else
                {
                    // Reached on success without deletion, on failed retries with uploadRetry of 2
                    // or more, and on failures with retries off when deletion does not apply.
                    // keepRecFiles is logged but is not part of the decision above.
                    engine.log(5, "EVENT, not removing local file i on cfg keep ("+PhoneCore.intToStr(uploadMode)+" / "+PhoneCore.intToStr(engine.keepRecFiles)+") "+filePath);
                }
            }
            catch(Throwable ex)
            {
                engine.logException(2,"http upload error5 "+fileName, ex);
            }            
        }
        catch(Throwable e)
        {
            // Anything escaping the inner handlers, including an exception thrown while logging,
            // is reduced to a fixed marker passed to setGlobalError. The thread then ends.
            PhoneCore.setGlobalError("FATALCATCH: hv564ddsdhhh");
        }

    }
}
