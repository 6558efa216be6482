package com.lanvalix.fsc.common.consortium;

import java.io.Serializable;

/**
 * A LanguageContext is just wrapper around a simple flag indicating what the user's
 * current language type is. The LanguageType class determines what language the flag
 * is set to.
 * <br>The flag is stored in a UserContext.
 */
public class LanguageContext implements Serializable {

   /**
    * Fixed so serialized instances stay readable. Changing it makes earlier streams fail with
    * InvalidClassException.
    */
   private static final long serialVersionUID = 1L;

   /**
    * The defaults here are repeated in the constructor, so both places must change together.
    */
   private int languageType = LanguageType.ENGLISH;
   private boolean translated = false;
   private boolean libraryView = false;

   /**
    * Creates a context with English as the language and both flags cleared.
    */
   public LanguageContext() {
      // A new context is English with both flags false.
      languageType = LanguageType.ENGLISH;
      translated = false;
      libraryView = false;
   }

   ///////////////////////////////////////
   /////// Start instance methods ////////
   ///////////////////////////////////////

   /**
    *
    * @return the int value corresponding to the language of the current instance
    */
   public int getLanguageTypeInstance(){
      return languageType;
   }

   /**
    *
    * Sets the int value of the language of the current user.
    *
    * @param languageType the value of the language to be set to the current user
    */
   public void setLanguageTypeInstance(int languageType){
      // Any int is stored as given. Nothing limits it to the LanguageType constants.
      this.languageType = languageType;
   }


   /**
    * Returns the internal flag for the translated database view.
    *
    * @return the translated flag of this instance
    */
   public boolean isTranslatedInstance() {
      return this.translated;
   }

   /**
    * @param translated setts the internal flag for the translated database view of the chosen language
    */
   public void setTranslatedInstance(boolean translated) {
      this.translated = translated;
   }

   /**
    * Returns the internal flag for library view.
    *
    * @return the library view flag of this instance
    */
   public boolean isLibraryViewInstance() {
      return libraryView;
   }

   /**
    * @param libraryView sets the internal flag libraryView for library mode
    */
   public void setLibraryViewInstance(boolean libraryView) {
      this.libraryView = libraryView;
   }

   ///////////////////////////////////////
   /////// Start static methods ////////
   ///////////////////////////////////////

   /**
    *
    * Retrieves the LanguageContext object that is associated with the
    * current logged in user.
    *
    * @return LanguageContext instance associated with the current logged in user
    */
   public static final LanguageContext getMyThreadUserContext() {
      // Every static method below looks up the current thread's UserContext on each call and acts
      // on the instance it holds.
      return UserContext.getMyThreadUserContext().getLanguageContext();
   }

   /**
    * Sets the LanguageContext associated with the current user.
    *
    * @param languageContext an instance of LanguageContext
    */
   public static final void setMyThreadUserContext(LanguageContext languageContext) {
      // Replaces the held instance. Code still holding the old instance no longer affects this
      // user.
      UserContext.getMyThreadUserContext().setLanguageContext(languageContext);
   }

   /**
    *
    * Checks the the current LanguageContext instance to check what its current value is.
    *
    * @return the int value corresponding to the language of the current user
    */
   public static int getLanguageType(){
      LanguageContext context = getMyThreadUserContext();
      return context.getLanguageTypeInstance();
   }

   /**
    *
    * Sets the language of the LanguageContext instance associated with the current user.
    *
    * @param languageType the value of the language to be set to the current user
    */
   public static void setLanguageType(int languageType) {
      LanguageContext context = getMyThreadUserContext();
      // Mutates the shared instance in place, so anyone holding it sees the new language.
      context.setLanguageTypeInstance(languageType);
   }

   /**
    * Returns the internal flag for the translated database view of the current user.
    *
    * @return the translated flag of the current user's context
    */
   public static boolean isTranslated() {
      LanguageContext context = getMyThreadUserContext();
      return context.isTranslatedInstance();
   }

   /**
    * @param translated setts the internal flag for the translated database view of the chosen language
    */
   public static void setTranslated(boolean translated) {
      LanguageContext context = getMyThreadUserContext();
      // Changed in place on the thread's instance, as with the other static setters.
      context.setTranslatedInstance(translated);
   }

   /**
    * Returns the internal flag for library view of the current user.
    *
    * @return the library view flag of the current user's context
    */
   public static boolean isLibraryView() {
      LanguageContext context = getMyThreadUserContext();
      return context.isLibraryViewInstance();
   }

   /**
    * @param libraryView sets the internal flag for library view (checks context)
    */
   public static void setLibraryView(boolean libraryView) {
      LanguageContext context = getMyThreadUserContext();
      context.setLibraryViewInstance(libraryView);
   }
}
