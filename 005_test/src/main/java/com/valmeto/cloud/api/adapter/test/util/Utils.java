package com.valmeto.cloud.api.adapter.test.util;

import com.valmeto.cloud.api.adapter.annotation.AbstractAnnotationCheck;
import com.valmeto.cloud.api.adapter.annotation.Constraint;
import com.valmeto.cloud.api.adapter.annotation.Deinit;
import com.valmeto.cloud.api.adapter.annotation.NotNullCheck;
import com.valmeto.cloud.api.adapter.common.ELogMsgLevel;
import com.valmeto.cloud.api.adapter.common.ILogger;
import com.valmeto.cloud.api.adapter.common.INIFile;
import com.valmeto.cloud.api.adapter.connection.ConnectionFailedException;
import com.valmeto.cloud.api.adapter.connection.IConnection;
import com.valmeto.cloud.api.adapter.connection.InsufficientConnectInfoException;
import com.valmeto.cloud.api.adapter.metadata.IRegistrationInfo;
import com.valmeto.cloud.api.adapter.metadata.MetadataReadException;
import com.valmeto.cloud.api.adapter.metadata.RecordAttribute;
import com.valmeto.cloud.api.adapter.metadata.RecordAttributeScope;
import com.valmeto.cloud.api.adapter.metadata.RecordInfo;
import com.valmeto.cloud.api.adapter.plugin.IPlugin;
import com.valmeto.cloud.api.adapter.runtime.IDataOperation;
import com.valmeto.cloud.api.adapter.runtime.SessionStats;
import com.valmeto.cloud.api.adapter.runtime.exception.InitializationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * <code>Utils</code> contains utility methods used by the JUnit tests.
 *
 */




public class Utils {
    private static Class ConstraintAnnotation = Constraint.class;
    private static String ConstraintCheckAttribute = "checkWith";
    public static final String INIFileDirectory = "infa_junit/INIFile";
    public static final Level LOG_LEVEL = Level.INFO;
    public static final String ADAPTERS_DIR = "infa_junit/Adapter-jars";

    // Headers, Key Names and Comments used while creating the .ini file
    public static final String CONNECTION_PARAMETERS_HEADER = "[Connection Parameters]";
    public static final String CP_COMMENTS = "# Add other parameters(username,password,url etc...) required to connect to your system.";
    /**
     * The text before '=' in these template lines is also the key that the getters look up through
     * getKeyPart, so renaming it changes which INI property is read.
     */
    public static final String CP_USERNAME = "Username = <user name goes here>";
    public static final String CP_PASSWORD = "Password = <password goes here>";
    
    public static final String METADATA_TEST_HEADER = "[Metadata Test]";
    public static final String MDT_COMMENT = "# Only if 'RandomSampleSize' is set to 0 then records in 'RecordsToBeTested' will be chosen.";
    public static final String MDT_SAMPLESIZE = "RandomSampleSize=10";
    public static final String MDT_RECORDS_TO_B_TESTED = "RecordsToBeTested = <comma separated record names>";
    
    public static final String RUNTIME_TEST_HEADER = "[Runtime Test]";
    public static final String RTT_COMMENT = "# The Records in 'RecordsToRead' property will be read from the system and written to the directory specified in 'Reader_CSVFilesLocation' as .csv files\n"
    									   + "# For testing 'write' from a flat file to your system , say, for the record - 'Account', specify it in the 'RecordsToWrite' property. \n"
    									   + "# (More records can be added separated by a comma)\n"
    									   + "# Create the following files in folder specified in 'Writer_CSVFilesLocation'\n"
    									   + "# *Account_Write.csv for testing insert().\n"
    									   + "# *Account_Update.csv for testing update().\n"
    									   + "# *Account_Upsert.csv for testing upsert().\n"
    									   + "# *Account_Delete.csv for testing delete().\n"
    									   + "# If a file is not present, an error will be logged in infa_junit/Junit_Log.log and will continue with the tests.";
    public static final String RTT_RECORDS_TO_READ = "RecordsToRead = Opportunity,Contact";
    public static final String RTT_RECORDS_TO_WRITE = "RecordsToWrite = Account";
    public static final String RTT_READER_CSV_LOC = "Reader_CSVFilesLocation = <dir_name>";
    public static final String RTT_WRITER_CSV_LOC = "Writer_CSVFilesLocation = <dir_name>";
    
    private static Logger log = Logger.getLogger(Utils.class);
 


    public static boolean containsSpaces(String str) {
        // \s also matches tabs and line breaks.
        Pattern pat = Pattern.compile("\\s", Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(str);
        return m.find();
    }
    
    public static boolean containsSpecialCharacters(String str) {
        // Case-insensitive, so upper-case letters count as allowed: "Ab 1" gives false and "a_b"
        // gives true.
        Pattern pat = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = pat.matcher(str);
        return m.find();
    }
    
    /**
     * This method returns field value from attribute object
     * @param fld
     * @param methods
     * @param attr
     * @return fieldvalue
     */
    private static Object getFieldValue(Field fld,Method[] methods, Object attr){
    	String fldName = fld.getName();
    	Object fldValue = null;
    	for(Method aMethod : methods){
    		// The getter is matched case-insensitively as "get" plus the field name, and the first
    		// match wins. Boolean "is" getters are not found, so a field without a matching getter
    		// is validated as null.
    		if(!aMethod.getName().equalsIgnoreCase("get"+fldName)){
    			continue;
    		}
    		try {
				 fldValue = aMethod.invoke(attr);
			} 
    		catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw e;
			} 
    		catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			} 
    		catch (InvocationTargetException e) {
				e.printStackTrace();
				// The cause is unwrapped so the getter's own exception is reported.
				throw new IllegalStateException(e.getCause());
			}
    		break;
    	}
    	return fldValue;
    }
    
    /**
     * This method takes DataOperation as input and returns the Deinit method
     * inside it by looking for the one with <code>@Deinit</code> annotation.
     * A method returning <code>SessionStats</code> or <code>List</code> is returned
     * as soon as it is found; otherwise the first one returning void is used.
     *
     * @param dataOperation
     * @return Method deinit
     */
    public static Method findDeinitMethod(IDataOperation dataOperation) {
        Method[] dataOperationMethods = null;
        Method deinitMethod = null;

        dataOperationMethods = dataOperation.getClass().getMethods();

        for (Method aMethod : dataOperationMethods) {
            // getMethods returns only public methods, including inherited ones, in no guaranteed
            // order. A SessionStats or List return ends the search at once, while among void
            // methods the first one seen is kept unless such a method turns up later.
            if (aMethod.isAnnotationPresent(Deinit.class) && aMethod.getParameterTypes().length == 0) {
                if (aMethod.getReturnType() == SessionStats.class) {
                    deinitMethod = aMethod;
                    break;
                } else if (aMethod.getReturnType() == List.class) {
                    deinitMethod = aMethod;
                    break;
                } 
                else if(aMethod.getReturnType() == void.class && deinitMethod == null) {
                	deinitMethod = aMethod;
                }
            }
        }        
        // Null when no zero-argument @Deinit method is found.
        return deinitMethod;
    }

    /**
     * This method validates all the annotations on all the fields in {@code attr}
     * and returns a list of <code>Throwable</code> objects that represent all the field
     * validation errors found in the {@code attr} object.
     * If {@code validateContainingRecord} is false, then the {@code containingRecord} field
     * of {@code attr} is not checked for the @NotNull annotation.
     * This is useful for reader operations where the containing record is not specified.
     *
     * @param attr
     * @param validateContainingRecord
     * @return List of Throwables
     */
    public static List<Throwable> validateFields(Object attr, boolean validateContainingRecord) {
        List<Throwable> errorList = new ArrayList<Throwable>();

        Class clz = attr.getClass();
        // Fields are read through public getters, not directly, so private and static fields are
        // included but only their getter values are checked.
        Field[] flds = getAllFields(clz);
        Method[] methods = clz.getMethods();

        for (Field fld : flds) {
            String fldName = fld.getName();
            Annotation[] anotList = fld.getAnnotations();
            for (Annotation ann : anotList) {
                Class annClass = ann.annotationType();
                Annotation chkWithAnot = annClass.getAnnotation(ConstraintAnnotation);
                if (chkWithAnot != null) {
                    try {
                        // Reads the "checkWith" class from the annotation's @Constraint
                        // meta-annotation reflectively.
                        Class checkerClass = (Class) chkWithAnot.annotationType().getMethod(ConstraintCheckAttribute).invoke(chkWithAnot);
                        // Only the NotNullCheck on containingRecord is skipped; other checks on
                        // that field still run.
                        if (!validateContainingRecord && fldName.equals("containingRecord") && checkerClass == NotNullCheck.class)
                            continue;

                        // The checker class needs an accessible no-arg constructor. Failures here
                        // are collected in errorList rather than thrown.
                        AbstractAnnotationCheck checker = (AbstractAnnotationCheck) checkerClass.newInstance();
                        checker.setAnnotationInstance(ann);
                        try {
                        	Object fldVal = getFieldValue(fld, methods, attr);
                            String errorMsg = "Field: '" + fldName + " with value: "+String.valueOf(fldVal) + "' failed the " + annClass.getSimpleName()+" check";
                            // A failed check throws AssertionError; the catch below collects it so
                            // one failing field does not stop the remaining checks.
                            Assert.assertTrue(errorMsg, checker.isSatisfied(fldVal));
                        } catch (Throwable t) {
                            errorList.add(t);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorList.add(e);
                    }
                }
            }
        }
        return errorList;
    }

    
    
    /**
     * Get all the fields from the specified class object and from the
     * object of its super-class.
     * @param clz
     * @return
     */
    private static Field[] getAllFields(Class clz) {
        List<Field> fields = new ArrayList<Field>();
        
        // Walks from the class up to, but not including, Object. Subclass fields come first.
        for(Class cl = clz; cl != Object.class; cl = cl.getSuperclass()) {
            fields.addAll(Arrays.asList(cl.getDeclaredFields()));
        }
        
        return fields.toArray(new Field[fields.size()]);
    }
    
    public static <T> List<T> getRandomListFromValues(List<T> allValues, int sampleSize){
        List<T> retList = new ArrayList<T>();
        
        // Shuffles the caller's list in place. sampleSize must not exceed allValues.size() or
        // get() throws IndexOutOfBoundsException; a negative sampleSize yields an empty list.
        Collections.shuffle(allValues);
        
        for(int i = 0; i < sampleSize; i ++) {
            retList.add(allValues.get(i));
        }
        
        return retList;
    }
    
    /**
     * Use this method  to get the INI file instance.
     * @param registrationInfo
     * @return
     */
    public static INIFile getINIFile(IRegistrationInfo registrationInfo){
        // For example infa_junit/INIFile/<plugin UUID>.ini, relative to the working directory.
        return INIFile.getInstance( Utils.INIFileDirectory+File.separator+registrationInfo.getPluginUUID().toString()+".ini" );
    }
    
    /**
     * Choose the specified records from the allRecords list.
     * If sampleSize is 0 then get the list of records avaialble in the
     * .ini file, if it is greater than 0, then get the list of records depending
     * on specified sample size. If the number of records available is less than
     * sampleSize then take as many as possible of the records available.
     * @param allRecords -- all the records available from the system
     * @param iniFile
     * @return
     */
    public static List<RecordInfo> chooseRecordsToBeTested(List<RecordInfo> allRecords, INIFile iniFile){
        // The key comes from MDT_SAMPLESIZE ("RandomSampleSize=10" gives "RandomSampleSize") in
        // section "Metadata Test". A missing or non-numeric value throws NumberFormatException.
        int MAX_NUMBER_OF_VALUES_TO_TEST = Integer.parseInt(iniFile.getStringProperty(Utils.trimSqBraces(Utils.METADATA_TEST_HEADER), Utils.getKeyPart(Utils.MDT_SAMPLESIZE)));
        
        // Checked only when assertions are enabled. Otherwise a negative value skips both branches
        // and yields an empty list.
        assert MAX_NUMBER_OF_VALUES_TO_TEST >= 0;
        
        if(MAX_NUMBER_OF_VALUES_TO_TEST == 0)
            return getRecordNamesForMetadataTestFromINI(allRecords, iniFile);
        
        // Returns the caller's own list, not a copy.
        if(allRecords.size() <= MAX_NUMBER_OF_VALUES_TO_TEST)
            return allRecords;
        
         
        // allRecords is larger than the sample here, so the bound holds, but the caller's list is
        // reordered.
        return getRandomListFromValues(allRecords, MAX_NUMBER_OF_VALUES_TO_TEST);
    }
    
    /**
     * Get the record list from the <code>List<RecordInfo> allValues</code> depending on the record
     * information specified in <code>Utils.MDT_RECORDS_TO_B_TESTED</code> property in <code>INIFILe</code>
     * @param allValues
     * @param iniFile
     * @return
     */
    private static List<RecordInfo> getRecordNamesForMetadataTestFromINI(List<RecordInfo> allValues, INIFile iniFile){
        String csvSeparatedRecordNames = iniFile.getStringProperty(Utils.trimSqBraces(Utils.METADATA_TEST_HEADER), Utils.getKeyPart(Utils.MDT_RECORDS_TO_B_TESTED));
        // Names are split on commas and trimmed. "A,,B" leaves an empty name, which is later
        // logged as invalid, while trailing empty entries are dropped by split.
        String[] recordNameArray = csvSeparatedRecordNames.split(",");
        
        Set<String> recordNameSet = new HashSet<String>(recordNameArray.length);
        List<RecordInfo> chosenRecordList = new ArrayList<RecordInfo>();
        
        for(String recName: recordNameArray){
            recordNameSet.add(recName.trim());
        }
        
        for(RecordInfo recInfo : allValues){
            if(recordNameSet.contains(recInfo.getRecordName())){
                chosenRecordList.add(recInfo);
                // Removing the name means only the first record with a given name is chosen, and
                // whatever is left in the set at the end was never matched.
                recordNameSet.remove(recInfo.getRecordName());
            }
        }
        
        //If there are entries in recordNameList, then these records are entered in the .ini file are not known to the system.
        for(String recName : recordNameSet){
            log.error("Record : "+recName+" is not a vaid record name and will not be used for MetadataTest");
        }
        return chosenRecordList;
    }
    
    
    /**
     * Calls <code>connect()</code> on the <code>IConnection</code> object.
     * The connect-information specified in the <code>INIFile</code> is used. 
     * @param connection
     * @param iniFile
     * @return
     * @throws InsufficientConnectInfoException
     * @throws ConnectionFailedException
     */
    public static boolean callConnectOnConectionImpl(IConnection connection, INIFile iniFile) throws InsufficientConnectInfoException, ConnectionFailedException{
    	String conParamHeader = Utils.trimSqBraces(Utils.CONNECTION_PARAMETERS_HEADER);
    	String[] propertyNames =  iniFile.getPropertyNames(conParamHeader);
    	HashMap<String,String> connAttributes = new HashMap<String,String>();
    	// Every property in the "Connection Parameters" section is passed on, with keys exactly as
    	// written in the file.
    	for(int i=0;i<propertyNames.length;i++){
    		Object key = propertyNames[i];
    		String value = iniFile.getStringProperty(conParamHeader, propertyNames[i]);
    		connAttributes.put(key.toString(), value);
    	}
    	connection.setConnectionAttributes(connAttributes);
    	return connection.connect();
    }
    
    
    public static List<String> getRecordNamesForReadFromINIFile(INIFile iniFile){
        return getRecordNamesFromINIFile(iniFile, Utils.trimSqBraces(Utils.RUNTIME_TEST_HEADER), Utils.getKeyPart(Utils.RTT_RECORDS_TO_READ));
    }
    
    public static List<String> getRecordNamesForWriteFromINIFile(INIFile iniFile){
    	return getRecordNamesFromINIFile(iniFile, Utils.trimSqBraces(Utils.RUNTIME_TEST_HEADER), Utils.getKeyPart(Utils.RTT_RECORDS_TO_WRITE));
    }
    
    /**
     * This method reads the .INI file and gets the list of records to be tested from
     * <code>Utils.RUNTIME_TEST_HEADER</code> section. The <code>iniKey</code> decides whether the record information
     * fetched is for <code>read()</code> or <code>write()</code>. 
     * @param iniFile
     * @param iniHeader
     * @param iniKey
     * @return
     */
    private static List<String> getRecordNamesFromINIFile(INIFile iniFile, String iniHeader, String iniKey){
    	List<String> recordNames = new ArrayList<String>();
    	 String recordNameCsv = iniFile.getStringProperty(iniHeader, iniKey);
         if(recordNameCsv == null || recordNameCsv.isEmpty())
             return recordNames;
         
         // "Opportunity , Contact" gives [Opportunity, Contact]. The result is a fixed-size list,
         // so add or remove throws UnsupportedOperationException. A whitespace-only value gives
         // one empty name.
         recordNames = Arrays.asList(recordNameCsv.trim().split("\\s*,\\s*"));
         
         return recordNames;
    }
    
    public static void createCSVDirectory(String dirName){
        File csvDir = new File(dirName);
        if(csvDir.isDirectory())
            return;
        
        // mkdir creates only the last directory level, so the parent must exist. If it fails, for
        // example because a file already has that name, the failure is silent.
        csvDir.mkdir();
    }
    
	/**
	 * Use this method to load a plugin impl that registers itself as an impl of
	 * interface <code>serviceToBeLoaded</code>
	 * 
	 * @param serviceToBeLoaded
	 * @return
	 */
	public static IPlugin loadIPluginImpl(Class serviceToBeLoaded) {
		IPlugin impl = (IPlugin) loadImplemenationFromAdapter(serviceToBeLoaded);
		if (impl != null) {
			// Plugin log messages go to log4j at debug level as "prefix_msgId Level:X
			// Message:msg".
			impl.setLogger(new ILogger() {
				public void logMessage(String prefix, String msgId, ELogMsgLevel level, String msg) {
					StringBuffer buf = new StringBuffer();
					buf.append(prefix);
					buf.append("_");
					buf.append(msgId);
					buf.append(" ");
					buf.append("Level:" + level);
					buf.append(" ");
					buf.append("Message:" + msg);
					log.debug(buf);
				}
			});
		}
		// Null when no implementation was found.
		return impl;
	}
	
	
	/**
	 * Use this method to load an implementation for the service 
	 * @param serviceToBeLoaded
	 * @return
	 */
	public static Object loadImplemenationFromAdapter(Class serviceToBeLoaded) {
		List<URL> urlList = getURLsOfAllFilesInAdapterJars(ADAPTERS_DIR);
		URL[] toArray = urlList.toArray(new URL[urlList.size()]);
		URLClassLoader urlClassLoader = new URLClassLoader(toArray, Thread.currentThread().getContextClassLoader());
		ServiceLoader sLoader = ServiceLoader.load(serviceToBeLoaded, urlClassLoader);
		for (Object object : sLoader) {
			if (object != null) {
				return object;
			}
		}

		// This fallback rewrites adapter jars on disk: the first jar holding a class that directly
		// implements the service gets a META-INF/services entry. A provider that fails to
		// instantiate makes ServiceLoader iteration throw ServiceConfigurationError, which is not
		// caught here.
		Class serviceImplClass = null;
		for (String jarName : getJarList(new File(ADAPTERS_DIR))) {
			serviceImplClass = getFirstSubClass(serviceToBeLoaded, jarName, urlClassLoader);
			if (serviceImplClass != null) {
				String pluginClassName = serviceImplClass.getName();
				updateJarWithServiceMetadata(new File(jarName), serviceToBeLoaded.getName(), pluginClassName);
				// A new loader is built over the same URLs so that the lookup reads the jar just
				// rewritten rather than what the first loader had already opened.
				urlClassLoader = new URLClassLoader(toArray, Thread.currentThread().getContextClassLoader());
				sLoader = ServiceLoader.load(serviceToBeLoaded, urlClassLoader);
				for (Object object : sLoader) {
					if (object != null) {
						return object;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get the first class implementing the interface specified in <code>object</code> from the jar
	 * specified in <code>jarFileName</code>
	 * @param object -- the service interface
	 * @param jarFileName -- the jar where the implementing class may be present
	 * @param classLoader
	 * @return
	 */
    public static Class<?> getFirstSubClass(Class<?> object, String jarFileName, ClassLoader classLoader) {
        for (String className : getClassList(jarFileName)) {
            // Strips the trailing ".class": "com.a.B.class" becomes "com.a.B".
            int pos = className.lastIndexOf(".");
            String cName = className.substring(0, pos);
            try {
                Class<?> myClass = classLoader.loadClass(cName);
                // Only interfaces declared directly by the class count; interfaces reached through
                // a superclass or a super-interface do not.
                List<Class<?>> list = Arrays.asList(myClass.getInterfaces());

                if (list.contains(object)) {
                    return myClass;
                }
            } catch (ClassNotFoundException e) {
                // Each class that fails to load is logged and skipped, so one bad class does not
                // end the scan.
                log.error("Exception occured while trying to load the class " + cName + " from " + jarFileName);
            } catch (NoClassDefFoundError e) {
                log.error("NoClassDefFoundError :: " + e.getLocalizedMessage(), e);
            } catch (UnsatisfiedLinkError e) {
                log.error("UnsatisfiedLinkError :: " + e.getLocalizedMessage(), e);
            } catch (ExceptionInInitializerError e) {
                log.error("ExceptionInInitializerError :: " + e.getLocalizedMessage(), e);
            } catch (Exception e) {
                log.error("Class not found [" + className + "] Exception [" + e.getLocalizedMessage() + "]");
            }
        }
        return null;
    }
    
    /**
     * Get the list of jars present in the folder specified in <code>folder</code>
     * @param folder
     * @return
     */
    public static List<String> getJarList(File folder) {
        // The folder must exist; listFiles returns null otherwise. Only regular files directly
        // inside it are considered, with no recursion.
        File[] listOfFiles = folder.listFiles();
        List<String> jarList = new ArrayList<String>();
        for (File file : listOfFiles) {
            if (file.isFile()) {
                if (file.getName().endsWith(".jar")) {
                    jarList.add(file.getAbsolutePath());
                }
            }
        }
        return jarList;
    }
    
    /**
     * Get the list of all classes in the jar
     * @param jarName -- the jar from which classes have to be fetched
     * @return
     */
    public static List<String> getClassList(String jarName) {
        ArrayList<String> classList = new ArrayList<String>();

        try (FileInputStream jarStream = new FileInputStream(jarName);
                JarInputStream jarFile = new JarInputStream(jarStream)) {

            while (true) {

                JarEntry jarEntry = jarFile.getNextJarEntry();

                if (jarEntry == null) {
                    break;
                }

                if (jarEntry.getName().endsWith(".class")) {
                    // "com/a/B.class" becomes "com.a.B.class"; getFirstSubClass removes the suffix
                    // later.
                    classList.add(jarEntry.getName().replaceAll("/", "\\."));
                    log.info("Adding class [" + jarEntry.getName() + "] to list.");
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan and returns the names collected so far.
            String errorString = "Error extracting class names from jar [" + jarName + "] Exception [" + e.getLocalizedMessage() + "]";
            log.error(errorString);
        }
        return classList;
    }
    
    /**
     * This method rewrites the jar specified in <code>jarFile</code> and adds a
     * <code>META-INF/services</code> entry stating that the class specified in the parameter <code>implClassName</code>
     * implements the service represented by <code>serviceName</code>
     * @param jarFile
     * @param serviceName
     * @param implClassName
     * @return
     */
    public static boolean updateJarWithServiceMetadata(File jarFile, String serviceName, String implClassName) {
        try {
            // The jar is copied to "<jar>_temp" first because the stream opened below truncates
            // the original; every entry is then read back from this copy.
            File tempFile = new File(jarFile.getAbsolutePath() + "_temp");
            copyFile(jarFile, tempFile);

            try (JarOutputStream target = new JarOutputStream(new FileOutputStream(jarFile.getPath(), false));
                    JarFile tempJar = new JarFile(tempFile)) {

                Enumeration<JarEntry> entries = tempJar.entries();

                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    try (InputStream is = tempJar.getInputStream(entry)) {
                        // Only the entry name is carried over; the original timestamps and other
                        // entry metadata are not copied.
                        target.putNextEntry(new JarEntry(entry.getName()));
                        byte[] buffer = new byte[4096];
                        int bytesRead = 0;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            target.write(buffer, 0, bytesRead);
                        }
                    }
                    target.flush();
                    target.closeEntry();
                }

                JarEntry jarEntry = new JarEntry("META-INF/services/" + serviceName);
                jarEntry.setTime(System.currentTimeMillis());
                target.putNextEntry(jarEntry);

                // Written in the platform default charset with no trailing newline, and it names
                // exactly one provider class.
                byte[] bytes = implClassName.getBytes();
                target.write(bytes, 0, bytes.length);
                target.closeEntry();
            } catch (IOException e) {
                // put the adapter jar back as it was before it was rewritten
                copyFile(tempFile, jarFile);
                tempFile.delete();
                throw e;
            }
            tempFile.delete();

        } catch (FileNotFoundException e) {
            String errorString = e.getLocalizedMessage();
            log.error(errorString);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            String errorString = e.getLocalizedMessage();
            log.error(errorString);
            e.printStackTrace();
            return false;
        }
        return true;
    }

	public static boolean copyFile(File src, File dest) throws IOException {
		try (InputStream inStream = new FileInputStream(src);
				OutputStream outStream = new FileOutputStream(dest)) {
			byte[] buffer = new byte[1024];
			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
		}
		return true;
	}
    
    /**
     * Returns the URLs of all the files (not directories) present in the folder
     * specified in <code>folderName</code>
     * @param folderName
     */
	public static List<URL> getURLsOfAllFilesInAdapterJars(String folderName){
	    File adapterJarsFolder = new File(folderName);
	        List<URL> urlList = new ArrayList<URL>();
	        // Every regular file is added, not only .jar files; a missing folder makes listFiles
	        // return null.
	        for(File f : adapterJarsFolder.listFiles()){
	            if(f.isFile()){
	                try {
	                    urlList.add(f.toURI().toURL());
	                } catch (MalformedURLException e) {
	                    log.error("Exception while converting URI "+f.toURI().toString()+" to URL",e);
	                }
	            }
	        }
	    return urlList;
	}
	
	/**
	 * This static method calls getRecordAttributeValue from the Metadata service layer
	 * and returns a Map<AttributeName,AttributeValue> of all the designtime attributes specified in the manifest file.
	 * @param mPlugin
	 * @param recordInfo
	 * @return
	 * @throws MetadataReadException
	 * @throws InitializationException
	 */
	public static Map<String, String> getDesignTimeAttributeValues(IPlugin mPlugin, RecordInfo recordInfo) throws MetadataReadException, InitializationException {
        List<RecordAttribute> recAttr = mPlugin.getRegistrationInfo().getRecordAttributes();
        List<String> attrNames = new ArrayList<String>();
        for (RecordAttribute att : recAttr) {
            if (att.getScope() == RecordAttributeScope.DESIGNTIME) {
                attrNames.add(att.getName());
            }
        }
        Map<String, String> attrNameValMap = new HashMap<String, String>();
        // With no designtime attributes the plugin is never asked for values.
        if (attrNames.size() == 0) {
            return attrNameValMap;
        }
        String[] attrArray = attrNames.toArray(new String[attrNames.size()]);
        String[] attrValue = null;
        try
        {
            attrValue = mPlugin.getMetadata(mPlugin.getConnection()).getRecordAttributeValue(attrArray, recordInfo);
        }
        catch(MetadataReadException e)
        {
            log.error("Exception Occured while fetching record attribute values ", e);
            throw e;
        }
        if (attrValue == null) {
            return attrNameValMap;
        }
        // Values are mapped by position, so the plugin must return at least as many values as
        // names, in the same order.
        for (int i = 0; i < attrArray.length; i++) {
            attrNameValMap.put(attrArray[i], attrValue[i]);
        }
        return attrNameValMap;
	}
	
	/**
	 * This method gets the attribute values that are supposed to be used in the
	 * <code>read()</code> operation.
	 * @param mPlugin
	 * @param recordInfo
	 * @return
	 * @throws MetadataReadException
	 * @throws InitializationException
	 */
	public static Map<String, String> getReadOperationAttributeValues(IPlugin mPlugin, RecordInfo recordInfo) throws MetadataReadException, InitializationException {
        Map<String, String> readOpMap = new HashMap<String, String>();
        List<RecordAttribute> readOpAttr = mPlugin.getRegistrationInfo().getReadOperationAttributes();
        List<String> attrNames = new ArrayList<String>();
        for (RecordAttribute att : readOpAttr) {
            if (att.getScope() == RecordAttributeScope.DESIGNTIME) {
                attrNames.add(att.getName());
            } else {
                // Non-designtime attributes use their default; a null default becomes the empty
                // string.
                String val = att.getDefaultValue();
                if(val == null)
                    val = "";
                readOpMap.put(att.getName(), val);
            }
        }

        Map<String, String> finalMap = new HashMap<String, String>();
        if (attrNames.size() > 0) {
            String[] attrNameArray = attrNames.toArray(new String[attrNames.size()]);
            String[] attrValues = mPlugin.getMetadata(mPlugin.getConnection()).getReadOpDesigntimeAttribValues(attrNameArray, recordInfo);
            // Values are mapped by position to the requested names.
            for (int i = 0; i < attrNameArray.length; i++) {
                finalMap.put(attrNameArray[i], attrValues[i]);
            }
        }

        // Must run after the designtime values are added, so a non-designtime default replaces a
        // designtime value with the same name.
        finalMap.putAll(readOpMap);

        return finalMap;
    }

	/**
	 * This method gets the attribute values that are supposed to be used in the
	 * <code>write()</code> operation.
	 * @param mPlugin
	 * @param recordInfo
	 * @return
	 * @throws MetadataReadException
	 * @throws InitializationException
	 */
	public static Map<String, String> getWriteOperationAttributeValues(IPlugin mPlugin, RecordInfo recordInfo) throws MetadataReadException, InitializationException {
        Map<String, String> writeOpMap = new HashMap<String, String>();
        List<RecordAttribute> readOpAttr = mPlugin.getRegistrationInfo().getWriteOperationAttributes();
        List<String> attrNames = new ArrayList<String>();
        for (RecordAttribute att : readOpAttr) {
            if (att.getScope() == RecordAttributeScope.DESIGNTIME) {
                attrNames.add(att.getName());
            } else {
                String val = att.getDefaultValue();
                if(val == null)
                    val = "";
                writeOpMap.put(att.getName(), val);
            }
        }

        Map<String, String> finalMap = new HashMap<String, String>();
        if (attrNames.size() > 0) {
            String[] attrNameArray = attrNames.toArray(new String[attrNames.size()]);
            String[] attrValues = mPlugin.getMetadata(mPlugin.getConnection()).getWriteOpDesigntimeAttribValues(attrNameArray, recordInfo);
            // Values are mapped by position to the requested names.
            for (int i = 0; i < attrNameArray.length; i++) {
                finalMap.put(attrNameArray[i], attrValues[i]);
            }
        }
        // Must run after the designtime values are added, so a non-designtime default replaces a
        // designtime value with the same name.
        finalMap.putAll(writeOpMap);
        return finalMap;
    }
	
	
	/**
	 * Get the CSV Directory from where the records to be used by the write() operations
	 * of the Adapter are read from.
	 * @return
	 */
	public static String getCSVDirectoryForWriter(){
    	 // Every call loads the plugin again, which scans and may rewrite the adapter jars. A
    	 // plugin that is not found or a missing property ends in NullPointerException.
    	 IPlugin mPlugin = loadIPluginImpl(IPlugin.class);
         INIFile iniFile = Utils.getINIFile(mPlugin.getRegistrationInfo());
         String writeCSVLocation = iniFile.getStringProperty(Utils.trimSqBraces(Utils.RUNTIME_TEST_HEADER), Utils.getKeyPart(Utils.RTT_WRITER_CSV_LOC));
         return writeCSVLocation.trim();
    }
    
	/**
	 * Returns the CSV directory name where the records fetched by the
	 * <code>read()</code> calls of the Adapter are written.
	 * @return
	 */
    public static String getCSVDirectoryForReader(){
    	// Every call loads the plugin again, which scans and may rewrite the adapter jars. A
    	// plugin that is not found or a missing property ends in NullPointerException.
    	IPlugin mPlugin = loadIPluginImpl(IPlugin.class);
        INIFile iniFile = Utils.getINIFile(mPlugin.getRegistrationInfo());
        String readCSVLocation = iniFile.getStringProperty(Utils.trimSqBraces(Utils.RUNTIME_TEST_HEADER), Utils.getKeyPart(Utils.RTT_READER_CSV_LOC));
        return readCSVLocation.trim();
    }
    
   /**
    * This method fetches the key part of the line ({@code line})
    * in the .ini file of the format key=value
    * @param line
    * @return
    */
    private static String getKeyPart(String line) {
    	// "Username = <user name goes here>" gives "Username". A line without '=' throws
    	// StringIndexOutOfBoundsException.
    	return line.substring(0, line.indexOf('=')).trim();
	}
    
   /**
    * Trim square braces '[' ,']' from the property header {@code header}
    * @param header
    * @return
    */
	public static String trimSqBraces(String header){
    	// "[Metadata Test]" gives "Metadata Test"; brackets anywhere in the string are removed.
    	return header.replaceAll("[\\[\\]]", "").trim();
    }
    
}
