/*
 * Runs one hard-coded card number, expiry month and year through
 * CreditCardValidationSolution.validateCreditCard and prints the outcome as HTML fragments. On
 * failure it prints the error text; on success it prints the detected card type, the expiry and
 * the left and right digit groups.
 */
package com.quavoto.forms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CcvsTest {

   public static void main(String[] args) {

      // test settings here
      
      String number      = "6761120187197027";
      String month       = "12";
      String year        = "2006";
      
      CreditCardValidationSolution Form = new CreditCardValidationSolution();
      
      String Month = month;
      String Year  = year;
      
      String RequireExp = "Y";
      
      // accepted card types
      List<String> Accept = new ArrayList<String>(Arrays.asList("All"));
      
      Month = month;
      Year = year;
            
      // CCVSError, CCVSType, CCVSExpiration and the digit fields are read from the same Form
      // instance after this call returns.
      if(!Form.validateCreditCard(number, "hr", Accept, RequireExp, Month, Year)) {
        
        System.out.println("  <p>PROBLEM: "+Form.CCVSError+"</p>");
      }
      else {
        
        System.out.println("  <p>That "+Form.CCVSType+" number seems good");
        System.out.println("  and expires in  "+Form.CCVSExpiration+".");
        System.out.println("  <br />The left digits are "+Form.CCVSNumberLeft);
        System.out.println("  and the right digits are "+Form.CCVSNumberRight+".</p>");
      }
   }
}
