/*
 * A dictionary lookup result holding the dictionary name, the looked-up word and its definition,
 * marshalled as dictionaryResult. JAXB uses the no-argument constructor when unmarshalling, and
 * the three-argument one builds a result in one step.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "dictionaryResult")
public class DictionaryResultVO {

   private String dictionaryUsed;
   private String originalWord;
   private String definition;

   public DictionaryResultVO() {
   }

   /**
    * Assigns the arguments in order: dictionary, word, definition. All three are strings, so
    * swapping two of them still compiles.
    */
   public DictionaryResultVO(String dictionaryUsed, String originalWord, String definition) {
      this.dictionaryUsed = dictionaryUsed;
      this.originalWord = originalWord;
      this.definition = definition;
   }

   /**
    * The dictionaryUsed property goes to XML as the element dictionary, not dictionaryUsed.
    */
   @XmlElement(name = "dictionary")
   public String getDictionaryUsed() {
      return dictionaryUsed;
   }

   public void setDictionaryUsed(String dictionaryUsed) {
      this.dictionaryUsed = dictionaryUsed;
   }

   @XmlElement(name = "originalWord")
   public String getOriginalWord() {
      return originalWord;
   }

   public void setOriginalWord(String originalWord) {
      this.originalWord = originalWord;
   }

   @XmlElement(name = "definition")
   public String getDefinition() {
      return definition;
   }

   public void setDefinition(String definition) {
      this.definition = definition;
   }
}
