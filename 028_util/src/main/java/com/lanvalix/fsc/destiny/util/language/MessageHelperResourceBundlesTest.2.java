package com.lanvalix.fsc.destiny.util.language;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageHelperResourceBundlesTest extends DestinyTestCase {

	/**
	 * The product flavor property and the locale state are always restored in finally, so later
	 * tests start from the defaults.
	 */
	private void impl_testFormatMessage_French(String localeHelper_locale, boolean isInternational) throws Exception {
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		try {
			// The property is set only for the international run and cleared only in that case
			// below.
			if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
			lhState.set(15, LocaleHelper.PreferredLanguage.FRENCH, localeHelper_locale);
	
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();

			String CANCEL = "Annuler";
			String ADDED_TITLE = "Ajouté le titre Æ";
			String COPIES_IMPORTED = "Exemplaires importés: ";
			assertEquals("Cancel key", CANCEL, MessageHelper.formatMessage("unit_tests_only_Cancel"));
			assertEquals("AddedTitle key", ADDED_TITLE, MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"Æ"}));
			// Building the expected text with the locale's formatNumber keeps this check valid for
			// every locale passed in.
			assertEquals("CopiesImported key", COPIES_IMPORTED + lh.formatNumber(4321L), MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(4321L)}));
		} finally {
			lhState.reset();
			if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
		}
	}

	public void testFormatMessage_Spanish() throws Exception {
		impl_testFormatMessage_Spanish("es,AR, ", true);
		impl_testFormatMessage_Spanish("es,AR, ", false);
		impl_testFormatMessage_Spanish("es,MX, ", true);
		impl_testFormatMessage_Spanish("es,MX, ", false);
		impl_testFormatMessage_Spanish("es,ES, ", true);
		impl_testFormatMessage_Spanish("es,ES, ", false);
		// With Spanish as the preferred language, the message text stays Spanish even for an en,US
		// locale; only number formatting follows the locale.
		impl_testFormatMessage_Spanish("en,US, ", true);
		impl_testFormatMessage_Spanish("en,US, ", false);
	}

	private void impl_testFormatMessage_Spanish(String localeHelper_locale, boolean isInternational) throws Exception {
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		try {
			if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
			lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, localeHelper_locale);

			LocaleHelper lh = UserContext.getMyContextLocaleHelper();

			String CANCEL = "Cancelar";
			String ADDED_TITLE = "Título Añadido ýş";
			String COPIES_IMPORTED = "Copias importadas: ";
			assertEquals("Cancel key", CANCEL, MessageHelper.formatMessage("unit_tests_only_Cancel"));
			assertEquals("AddedTitle key", ADDED_TITLE, MessageHelper.formatMessage("unit_tests_only_AddedTitle0", new Object[]{"ýş"}));
			assertEquals("CopiesImported key", COPIES_IMPORTED + lh.formatNumber(4321L), MessageHelper.formatMessage("unit_tests_only_CopiesImported0", new Object[]{Long.valueOf(4321L)}));
		} finally {
			lhState.reset();
			if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
		}
	}

	/** Tests the string concatenation of days closed. */
	public void testConcatenateDaysClosed() throws Exception {
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		try {
			lhState.set(1, LocaleHelper.PreferredLanguage.ENGLISH, "en,US, ");
			assertEquals("", CalendarHelper.concatenateDaysClosed(null));
			assertEquals("", CalendarHelper.concatenateDaysClosed(""));
			// The string must be exactly seven characters, one per day starting with Sunday, where
			// "C" means closed.
			assertEquals("", CalendarHelper.concatenateDaysClosed("COOO")); // wrong string length
			assertEquals("", CalendarHelper.concatenateDaysClosed("OOOOOOO")); // all open
			assertEquals("Sunday", CalendarHelper.concatenateDaysClosed("COOOOOO"));
			assertEquals("Sunday, Saturday", CalendarHelper.concatenateDaysClosed("COOOOOC"));
			assertEquals("Sunday, Friday, Saturday", CalendarHelper.concatenateDaysClosed("COOOOCC"));
		} finally {
			lhState.reset();
		}
	}
	
	/** Verifies the array of days of the week is localized. */
	public void testGetDays() throws Exception {
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		try {
			// The day names follow the locale string, not the preferred language; en,US is
			// expected to start on Sunday and fr,FR on Monday.
			lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, "en,US, ");
			String[] days = CalendarHelper.getDays(true);
			assertEquals(days[0], "Sunday");
			assertEquals(days[1], "Monday");
			assertEquals(days[2], "Tuesday");
			assertEquals(days[3], "Wednesday");
			assertEquals(days[4], "Thursday");
			assertEquals(days[5], "Friday");
			assertEquals(days[6], "Saturday");

			lhState.set(4, LocaleHelper.PreferredLanguage.FRENCH, "fr,FR, ");
			days = CalendarHelper.getDays(true);
			assertEquals(days[0], "lundi");
			assertEquals(days[1], "mardi");
			assertEquals(days[2], "mercredi");
			assertEquals(days[3], "jeudi");
			assertEquals(days[4], "vendredi");
			assertEquals(days[5], "samedi");
			assertEquals(days[6], "dimanche");
		} finally {
			lhState.reset();
		}		
	}
	
	/** Tests that the MessageHelper is tracking used entries. */
	public void testFormatMessage_UsageTracking() throws Exception {
		impl_testFormatMessage_UsageTracking(true);
		impl_testFormatMessage_UsageTracking(false);
	}

	private void impl_testFormatMessage_UsageTracking(boolean isInternational) throws Exception {
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		// The property is only prepared here; it takes effect when add() is called and is removed
		// in finally.
		TestSystemProperty embedUsage = new TestSystemProperty("FSC_DESTINY_TRACK_FORMAT_MESSAGE_USAGE", "true");
		try {
			// Tracking is started before the property is on, so the first formats below must
			// record no keys.
			MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
			if (isInternational) System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
			lhState.set(15, LocaleHelper.PreferredLanguage.SPANISH, "es,ES, ");

			String KEY_CANCEL = "unit_tests_only_Cancel";
			String KEY_ADDED_TITLE = "unit_tests_only_AddedTitle0";
			String KEY_COPIES_IMPORTED = "unit_tests_only_CopiesImported0";

			String VALUE_CANCEL = "Cancelar";
			String VALUE_ADDED_TITLE = "Título Añadido ýş";
			// The grouping "4.321" comes from the es,ES locale set below.
			String VALUE_COPIES_IMPORTED = "Copias importadas: 4.321";

			ArrayList<String> usedKeys = null;
			
			// format the entries, but tracking is disabled so the MessageHelper shouldn't have any used keys
			assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL));
			assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
			assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
			usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
			assertEquals("should not have any used keys", 0, usedKeys.size());
			
			// track used keys
			embedUsage.add();
			// Restarting after add() makes MessageHelper see the tracking property.
			MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
			assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL));
			assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
			assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
			assertEquals("Cancel key", VALUE_CANCEL, MessageHelper.formatMessage(KEY_CANCEL)); // get the same one again
			usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
			// Keys are kept once each, in order of first use, even though Cancel was formatted
			// twice.
			assertEquals("should have three keys (deduped)", 3, usedKeys.size());
			assertEquals("key #1", KEY_CANCEL, usedKeys.get(0));
			assertEquals("key #2", KEY_ADDED_TITLE, usedKeys.get(1));
			assertEquals("key #3", KEY_COPIES_IMPORTED, usedKeys.get(2));
			
			// call beginUsageTracking() again, used keys should be reset
			MessageHelper.beginUsageTracking_WALKTHROUGH_TESTS_ONLY();
			assertEquals("AddedTitle key", VALUE_ADDED_TITLE, MessageHelper.formatMessage(KEY_ADDED_TITLE, new Object[]{"ýş"}));
			assertEquals("CopiesImported key", VALUE_COPIES_IMPORTED, MessageHelper.formatMessage(KEY_COPIES_IMPORTED, new Object[]{Long.valueOf(4321L)}));
			usedKeys = MessageHelper.getUsedKeys_WALKTHROUGH_TESTS_ONLY();
			assertEquals("should have two keys", 2, usedKeys.size());
			assertEquals("key #1", KEY_ADDED_TITLE, usedKeys.get(0));
			assertEquals("key #2", KEY_COPIES_IMPORTED, usedKeys.get(1));
		} finally {
			lhState.reset();
			embedUsage.remove();
			if (isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
		}
		
	}

	private class ImageButtonReference {
		private String imagePath;
		private ArrayList<String> referencePathList = new ArrayList<String>();

		/**
		 * Each reference starts with the path where the image was first seen.
		 */
		public ImageButtonReference(String imagePath, String referencePath) {
			this.imagePath = imagePath;
			this.referencePathList.add(referencePath);
		}
		public String getImagePath() {
			return imagePath;
		}
		public ArrayList<String> getReferencePathList() {
			return referencePathList;
		}
	}

	private abstract class FileTraversal {
		public final void traverse(File f) throws IOException {
			if (f.isDirectory()) {
				File[] children = f.listFiles();
				for (File child : children) traverse(child);
				return;
			}
			// Lowercasing and switching to forward slashes lets the checks below match Windows
			// paths too.
			String path = f.getCanonicalPath().toLowerCase();
			path = StringHelper.replaceAll(path, "\\", "/");
			if (StringHelper.contains(path, "/tmp")) return;
			if (StringHelper.contains(path, "gen-src")) return;
			if (StringHelper.contains(path, "destiny.ear")) return;
			String fileName = f.getName();
			// Generated JSP Java files are skipped so their JSP's buttons are not counted twice.
			if (fileName.endsWith("_jsp.java")) return; // skip intermediate JSP java files
			if (!shouldIncludeFile(fileName)) return;
			onFile(f);
		}
		protected abstract void onFile(File f) throws IOException;
		protected abstract boolean shouldIncludeFile(String fileName);
		public abstract void outputResults();
	}

	private class ButtonImagesFileTraversal extends FileTraversal {
		/**
		 * Must stay lowercase: it is matched against contents already lowercased in onFile.
		 */
		private static final String MESSAGE_HELPER_CALL = "messagehelper.formatmessage"; // IMPORTANT! always lowercase
		private List<String> buttonList = new ArrayList<String>();
		private List<ImageButtonReference> buttonReferenceList = new ArrayList<ImageButtonReference>();
		private List<String> accidentallyLocalizedList = new ArrayList<String>();
		protected void onFile(File f) throws IOException {
			String fileContents = FileHelper.getStringContentsFromFile(f, "UTF-8").toLowerCase();
			// Only files that call formatMessage are scanned for button images.
			if (StringHelper.find(fileContents, MESSAGE_HELPER_CALL, true) != -1) {
				int pathStartIndex = 0;
				int largePathStartIndex = 0;
				int smallPathStartIndex = 0;
				int lastIndex = 0;
				int length = fileContents.length();
				int infiniteLoopChecker = 0;
				do {
					largePathStartIndex = fileContents.indexOf("/buttons/large/", lastIndex);
					smallPathStartIndex = fileContents.indexOf("/buttons/small/", lastIndex);
					// Takes whichever prefix comes first, so large and small buttons are picked up
					// in the order they appear.
					if (largePathStartIndex != -1 && smallPathStartIndex != -1) pathStartIndex = largePathStartIndex < smallPathStartIndex ? largePathStartIndex : smallPathStartIndex;
					else if (largePathStartIndex != -1) pathStartIndex = largePathStartIndex;
					else if (smallPathStartIndex != -1) pathStartIndex = smallPathStartIndex;
					else pathStartIndex = -1;
					if (pathStartIndex != -1) {
						// Both "/buttons/large/" and "/buttons/small/" are 15 characters, so this
						// skips the prefix; a match at index 10 gives a file name starting at 25.
						int imageStartIndex = pathStartIndex + 15; // index of first char in file name
						int imageEndIndex = fileContents.indexOf(".gif", imageStartIndex);
						// Only a ".gif" that ends the file name within 100 characters of the
						// prefix counts as this button's image.
						if (imageEndIndex != -1 && imageEndIndex - imageStartIndex < 100) {
							// The recorded path keeps the "/buttons/..." prefix and the
							// 4-character ".gif" suffix, and is lowercase because the file
							// contents are.
							String imagePath = fileContents.substring(pathStartIndex, imageEndIndex + 4);
							// get the relative path of the file containing the JSP used for display
							// this will be used to match up images obtained from the source files with their underlying text as it appears in the UI
							String referencePath = null;
							// For JSPs the reference is the path with a fixed webroot prefix
							// removed; for other files it is just the file name.
							if (f.getName().endsWith(".jsp")) referencePath = StringHelper.replaceFirst(f.getCanonicalPath().toLowerCase(), "g:\\projects\\new-destiny\\app\\src\\client\\webroot\\", "");
							else referencePath = f.getName();
							if (shouldIncludeReference(referencePath)) {								
								// Each image is listed once; later files only add reference paths,
								// up to 5 per image and without repeats.
								if (!buttonList.contains(imagePath)) {
									buttonList.add(imagePath);
									buttonReferenceList.add(new ImageButtonReference(imagePath, referencePath));
								}
								else {
									ImageButtonReference buttonReference = buttonReferenceForButtonImagePath(imagePath);
									ArrayList<String> referencePathList = buttonReference.getReferencePathList();
									if (!referencePathList.contains(referencePath) && referencePathList.size() < 5) referencePathList.add(referencePath);
								}
							}
							else {
								// Files in the excluded areas that still show buttons and call
								// MessageHelper are listed separately, each once.
								if (!accidentallyLocalizedList.contains(referencePath)) accidentallyLocalizedList.add(referencePath);
							}
							// The next search starts just past this ".gif", so each image
							// reference is read once and in file order.
							lastIndex = imageEndIndex + 4;
						}
					}
				} while (pathStartIndex != -1 && pathStartIndex < length && ++infiniteLoopChecker < 500);
			}
		}
		protected boolean shouldIncludeFile(String fileName) {
			boolean result = (fileName.endsWith(".jsp") || fileName.endsWith(".java"))
				&& !fileName.equalsIgnoreCase("MessageHelperResourceBundlesTest.java");
			return result;
		}

		private boolean shouldIncludeReference(String referencePath) {
			String normalizedReferencePath = referencePath.toLowerCase();
			normalizedReferencePath = StringHelper.replaceAll(normalizedReferencePath, "\\", "/");
			if (StringHelper.contains(normalizedReferencePath, "district/")) return false;
			if (StringHelper.contains(normalizedReferencePath, "consortium/")) return false;
			if (StringHelper.contains(normalizedReferencePath, "asset")) return false;
			if (StringHelper.contains(normalizedReferencePath, "textbook")) return false;
			return true;
		}
		
		private ImageButtonReference buttonReferenceForButtonImagePath(String imagePath) {
			for (ImageButtonReference buttonReference : buttonReferenceList) {
				if (buttonReference.getImagePath().equalsIgnoreCase(imagePath)) {
					return buttonReference;
				}
			}
			return null;
		}
		public void outputResults() {
			for (ImageButtonReference buttonReference : buttonReferenceList) {
				System.out.print(buttonReference.getImagePath());
				ArrayList<String> referencePathList = buttonReference.getReferencePathList();
				for (String referencePath : referencePathList) {
					System.out.print(", " + referencePath);
				}
				System.out.println();
			}
			System.out.println("\r\nFiles that should NOT have been localized (contains MessageHelper API calls)\r\n");
			for (String jspPath : accidentallyLocalizedList) {
				System.out.println(jspPath);
			}
		}
	}

	public void testGenerateListOfLocalizableButtons() throws Exception {
	}

	private class LocalizedEntry implements Comparable {
		private String key;
		private String text;
		private ArrayList<String> imagesList = new ArrayList<String>();
		public LocalizedEntry(String text) {
			this.text = text;
			this.key = keyForText(text);
		}
		protected LocalizedEntry() {}
		public String getKey() {
			return key;
		}
		public String getText() {
			return text;
		}
		public ArrayList<String> getImagesList() {
			return imagesList;
		}
		/**
		 * Lowercases and keeps only letters and digits, so "Don't" becomes "dont".
		 */
		private String normalizeWord(String word) {
			StringBuffer sb = new StringBuffer();
			String normalizedWord = word.toLowerCase().trim();
			for (int i = 0; i < normalizedWord.length(); ++i) {
				char c = normalizedWord.charAt(i);
				if (Character.isLetterOrDigit(c)) sb.append(c);
			}
			return sb.toString();
		}
		public void addButtonImage(String image) {
			imagesList.add(image);
		}
		private String keyForText(String text) {
			StringBuffer sb = new StringBuffer();
			// replace non-breaking spaces with spaces
			String normalizedText = StringHelper.replaceAll(text, "\u00a0", " ").trim();
			normalizedText = StringHelper.replaceAll(normalizedText, "&", "and");
			// Runs of spaces yield empty words; they are dropped below because they normalize to
			// an empty string.
			String[] words = normalizedText.split(" ");
			boolean firstWord = true;
			for (int i = 0; i < words.length; ++i) {
				String normalizedWord = normalizeWord(words[i]);
				if (normalizedWord.length() > 0) {
					if (firstWord) firstWord = false;
					else {
						StringBuffer wordBuffer = new StringBuffer();
						for (int w = 0; w < normalizedWord.length(); ++w) {
							char c = normalizedWord.charAt(w);
							if (w == 0) wordBuffer.append(Character.toUpperCase(c));
							else wordBuffer.append(c);
						}
						normalizedWord = wordBuffer.toString();
					}
					sb.append(normalizedWord);
				}
			}
			return sb.toString();
		}
		public String toString() {
			StringBuffer sb = new StringBuffer();
			boolean firstImage = true;
			for (String imageName : imagesList) {
				if (firstImage) {
					firstImage = false;
					sb.append("# images: ").append(imageName);
				}
				else sb.append(", ").append(imageName);
			}
			// Emits properties-file lines: an optional "# images:" comment, then key=text.
			sb.append("\r\n").append(getKey()).append("=").append(getText()).append("\r\n");
			return sb.toString();
		}
		// sorted alphabetically by the button text
		public int compareTo(Object rhs) {
			LocalizedEntry rhsEntry = (LocalizedEntry)rhs;
			return getText().compareTo(rhsEntry.getText());
		}
	}

	private LocalizedEntry localizedEntryForButtonLabel(ArrayList<LocalizedEntry> localizedEntries, String buttonLabel) {
		for (LocalizedEntry entry : localizedEntries) {
			if (entry.getText().equalsIgnoreCase(buttonLabel)) return entry;
		}
		return null;
	}

	private class ButtonEntry implements Comparable {
		private String imagePath;
		private String text;
		public ButtonEntry(String imagePath, String text) {
			this.imagePath = imagePath;
			this.text = text;
		}
		protected ButtonEntry() {}
		public String getImagePath() {
			return imagePath;
		}
		public String getText() {
			return text;
		}
		/**
		 * Orders by image path, then by text for buttons that share an image.
		 */
		public int compareTo(Object rhs) {
			ButtonEntry rhsEntry = (ButtonEntry)rhs;
			int result = imagePath.compareTo(rhsEntry.getImagePath());
			if (result == 0) result = text.compareTo(rhsEntry.getText());
			return result;
		}
	}

	public void testBuildButtonDataArray() throws Exception {
	}	
}
