package com.lanvalix.fsc.destiny.entity.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class for implementing validation of input values. Only String values are
 * currently checked (length limits and list of valid values). <p>
 *
 */

public class ValidationStruct implements Serializable {

	/**
	 * Identifies the serialized form; the class uses default serialization, so field changes need
	 * this kept in step.
	 */
	private static final long serialVersionUID = 1L;

	private String validClass = null;  // Java class name
	private ArrayList validValues = new ArrayList();  // Valid list of values
	private Long minValue = null;  // Minimum value
	private Long maxValue = null;  // Maximum value

	public ValidationStruct(){
	}

    public ValidationStruct(String validClass){
        this.validClass = validClass;
    }

    public void setValidClass(String newValidClass){
        validClass = newValidClass;
    }

    public String getValidClass(){
        return validClass;
    }

    public void setValidValues(ArrayList newValidValues){
        validValues = newValidValues;
    }

    public ArrayList getValidValues(){
        return validValues;
    }

    public void setMinValue(Long newMinValue){
        minValue = newMinValue;
    }

    public Long getMinValue(){
        return minValue;
    }

    public void setMaxValue(Long newMaxValue){
        maxValue = newMaxValue;
    }

    public Long getMaxValue(){
        return maxValue;
    }

    /**
    * Validate input against validation arguments.
    * @param inputValue value to be validated
    * @return ValidationStruct object containing list of error. null if no error
    */ 
   public ValidationStruct Validate( Object inputValue){
     boolean errorsFound = false;
     // The report reuses this class. Each field set on it names a limit that failed, and fields
     // left at their defaults mean that check passed.
     ValidationStruct validationErrors = new ValidationStruct();

     // Only "String" turns on any checks. Any other class name checks nothing, so Validate returns
     // null.
     if (validClass.equals("String") ){
         // Object is a String
         if (String.class.isInstance(inputValue)) {

             String testValue = (String)inputValue;

             // Check maximum string length
             if (maxValue != null){
                 // Limits are inclusive. With maxValue 42, a 42-character string passes and a
                 // 43-character one fails.
                 if (testValue.length() > maxValue) {
                     validationErrors.maxValue = maxValue;
                     errorsFound = true;
                 }         
             }

             // Check minimum string length
             if (minValue != null) {
                 if (testValue.length() < minValue) { 
                     validationErrors.minValue = minValue; 
                     errorsFound = true;
                 }         
             }

             // Check string values
             if (!validValues.isEmpty()) {
                 boolean found = false;
                 // walk valid values until a match
                    for(int i = 0; i < validValues.size(); i++) {
                        // Matching uses String.equals, so it is exact and case-sensitive. An empty
                        // validValues list skips this check.
                        if (testValue.equals(validValues.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // The report holds this object's list itself, not a copy.
                        validationErrors.validValues = validValues; 
                        errorsFound = true;
                    }
                
             }
         }
         else { 
             // Object is not a String
             validationErrors.validClass = validClass;  
             errorsFound = true;
         }
     }

     // Callers test for null, never for an empty report.
     if (!errorsFound ){
         validationErrors = null;
     } 
   
    return validationErrors;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException{
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException{
        ois.defaultReadObject();
    }

}
