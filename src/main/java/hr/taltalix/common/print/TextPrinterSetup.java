/*
 * Serializable bundle of one text printer's settings: port name, code-page name, bold flag, page
 * line count, and int arrays of control codes for pre- and post-print, normal and bold font, new
 * page, three QR code sets each with storing codes, QR printing and left justification. It holds
 * no behavior beyond a no-argument constructor, an all-fields constructor and a getter and setter
 * for each field. Arrays are stored and returned by reference, never copied, so an array passed in
 * or read through a getter stays shared with the setup.
 */
package hr.taltalix.common.print;

import java.io.Serializable;

public class TextPrinterSetup implements Serializable
    {

        /**
         * Fixed stream version: serialized setups stay readable after recompiling while fields
         * stay compatible; changing it makes older streams fail with InvalidClassException.
         */
        private static final long serialVersionUID = 4330107427947434763L;

        /**
         * Shared by all instances as the default for every code array, so an unset array reads as
         * empty rather than null; having no elements, it cannot be altered through a getter.
         */
        private static final int EMPTY_INT_ARRAY[] = new int[]{};

        /**
         * Stays null until set; no default port is applied here.
         */
        private String printerPort;

        private String codePage;

        /**
         * Setters and the full constructor replace this default with the caller's array as given,
         * including null.
         */
        private int prePrintEscapeCodes[] = EMPTY_INT_ARRAY;

        private int postPrintEscapeCodes[] = EMPTY_INT_ARRAY;

        private int normalFontEscapeCodes[] = EMPTY_INT_ARRAY;

        private int boldFontEscapeCodes[] = EMPTY_INT_ARRAY;

        private boolean boldSupported;

        /**
         * 0 until set.
         */
        private int pageLineCount;

        private int newPageCodes[] = EMPTY_INT_ARRAY;

        private int codesForQRCode[] = EMPTY_INT_ARRAY;

        private int codesForStoringQRCode[] = EMPTY_INT_ARRAY;

        private int codesForFiskalQRCode[] = EMPTY_INT_ARRAY;
        
        private int codesForStoringFiskalQRCode[] = EMPTY_INT_ARRAY;

        private int codesForGantnerQRCode[] = EMPTY_INT_ARRAY;
        
        private int codesForStoringGantnerQRCode[] = EMPTY_INT_ARRAY;

        private int codesForPrintingQRCodes[] = EMPTY_INT_ARRAY;

        private int leftJustificationCodes[] = EMPTY_INT_ARRAY;

        /**
         * Leaves port and code page null, boldSupported false, pageLineCount 0 and every array
         * empty.
         */
        public TextPrinterSetup() {}

        /**
         * Positional parameters: each QR set takes its base codes before its storing codes, and
         * the printing and left-justification arrays come last; a null argument stores null over
         * the empty default.
         */
        public TextPrinterSetup(String printerPort, String codePage,
                                int[] prePrintEscapeCodes,
                                int[] postPrintEscapeCodes,
                                int[] normalFontEscapeCodes,
                                int[] boldFontEscapeCodes,
                                boolean boldSupported,
                                int pageLineCount,
                                int[] newPageCodes,
                                int[] codesForQRCode,
                                int[] codesForStoringQRCode,
                                int[] codesForFiskalQRCode,
                                int[] codesForStoringFiskalQRCode,
                                int[] codesForGantnerQRCode,
                                int[] codesForStoringGantnerQRCode, int[] codesForPrintingQRCodes, int[] leftJustificationCodes) {
            this.printerPort = printerPort;
            this.codePage = codePage;
            this.prePrintEscapeCodes = prePrintEscapeCodes;
            this.postPrintEscapeCodes = postPrintEscapeCodes;
            this.normalFontEscapeCodes = normalFontEscapeCodes;
            this.boldFontEscapeCodes = boldFontEscapeCodes;
            this.boldSupported = boldSupported;
            this.pageLineCount = pageLineCount;
            this.newPageCodes = newPageCodes;
            this.codesForQRCode = codesForQRCode;
            this.codesForStoringQRCode = codesForStoringQRCode;
            this.codesForFiskalQRCode = codesForFiskalQRCode;
            this.codesForStoringFiskalQRCode = codesForStoringFiskalQRCode;
            // Assignments run in a different order from the parameters, but each parameter goes to
            // the field of the same name.
            this.codesForPrintingQRCodes = codesForPrintingQRCodes;
            this.codesForStoringGantnerQRCode = codesForStoringGantnerQRCode;
            this.codesForGantnerQRCode = codesForGantnerQRCode;
            this.leftJustificationCodes = leftJustificationCodes;
        }

        public String getPrinterPort() {
            return printerPort;
        }

        public void setPrinterPort(String printerPort) {
            this.printerPort = printerPort;
        }

        public String getCodePage() {
            return codePage;
        }

        public void setCodePage(String codePage) {
            this.codePage = codePage;
        }

        /**
         * Returns the stored array itself; writing into it changes this setup.
         */
        public int[] getPrePrintEscapeCodes() {
            return prePrintEscapeCodes;
        }

        public void setPrePrintEscapeCodes(int[] prePrintEscapeCodes) {
            this.prePrintEscapeCodes = prePrintEscapeCodes;
        }

        public int[] getPostPrintEscapeCodes() {
            return postPrintEscapeCodes;
        }

        public void setPostPrintEscapeCodes(int[] postPrintEscapeCodes) {
            this.postPrintEscapeCodes = postPrintEscapeCodes;
        }

        public int[] getNormalFontEscapeCodes() {
            return normalFontEscapeCodes;
        }

        public void setNormalFontEscapeCodes(int[] normalFontEscapeCodes) {
            this.normalFontEscapeCodes = normalFontEscapeCodes;
        }

        public int[] getBoldFontEscapeCodes() {
            return boldFontEscapeCodes;
        }

        public void setBoldFontEscapeCodes(int[] boldFontEscapeCodes) {
            this.boldFontEscapeCodes = boldFontEscapeCodes;
        }

        public boolean isBoldSupported() {
            return boldSupported;
        }

        public void setBoldSupported(boolean boldSupported) {
            this.boldSupported = boldSupported;
        }

        public int getPageLineCount() {
            return pageLineCount;
        }

        public void setPageLineCount(int pageLineCount) {
            this.pageLineCount = pageLineCount;
        }

        public int[] getNewPageCodes() {
            return newPageCodes;
        }

        public void setNewPageCodes(int[] newPageCodes) {
            this.newPageCodes = newPageCodes;
        }

        public int[] getCodesForStoringQRCode() {
            return codesForStoringQRCode;
        }

        public void setCodesForStoringQRCode(int[] codesForStoringQRCode) {
            this.codesForStoringQRCode = codesForStoringQRCode;
        }

        public void setCodesForQRCode(int[] codesForQRCode) {
            this.codesForQRCode = codesForQRCode;
        }

        public int[] getCodesForQRCode() {
            return codesForQRCode;
        }

        public int[] getCodesForFiskalQRCode()
        {
            return codesForFiskalQRCode;
        }
        
        public void setCodesForFiskalQRCode(int[] codesForFiskalQRCode)
        {
            this.codesForFiskalQRCode = codesForFiskalQRCode;
        }
        
        public int[] getCodesForStoringFiskalQRCode()
        {
            return codesForStoringFiskalQRCode;
        }
        
        public void setCodesForStoringFiskalQRCode(int[] codesForStoringFiskalQRCode)
        {
            this.codesForStoringFiskalQRCode = codesForStoringFiskalQRCode;
        }
        
        public int[] getCodesForGantnerQRCode()
        {
            return codesForGantnerQRCode;
        }

        public void setCodesForGantnerQRCode(int[] codesForGantnerQRCode)
        {
            this.codesForGantnerQRCode = codesForGantnerQRCode;
        }
        
        public int[] getCodesForStoringGantnerQRCode()
        {
            return codesForStoringGantnerQRCode;
        }

        public void setCodesForStoringGantnerQRCode(int[] codesForStoringGantnerQRCode)
        {
            this.codesForStoringGantnerQRCode = codesForStoringGantnerQRCode;
        }

        /**
         * Stores into codesForPrintingQRCodes, read back by getCodesForPrintingQRCodes; the two
         * accessor names differ by the final "s".
         */
        public void setCodesForPrintingQRCode(int[] codesForPrintingQRCodes) {
            this.codesForPrintingQRCodes = codesForPrintingQRCodes;
        }

        public int[] getCodesForPrintingQRCodes(){
            return codesForPrintingQRCodes;
        }

        /**
         * Stores into leftJustificationCodes, which getLeftJustificationCodes reads back.
         */
        public void setCodesForLeftJustification(int[] leftJustificationCodes) {
            this.leftJustificationCodes = leftJustificationCodes;
        }

        public int[] getLeftJustificationCodes() {
            return leftJustificationCodes;
        }
    }
