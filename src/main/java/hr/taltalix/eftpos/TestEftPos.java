/*
 * main builds a TestEftPos and calls run. run and run2 both have empty bodies, but they declare
 * the EFTPOS factory, communication, data and thread exceptions plus InterruptedException.
 */
package hr.taltalix.eftpos;

public class TestEftPos {

  /**
   * @throws EftPosInvalidDataException
   * @throws EftPosThreadException 
   * @throws EftPosFactoryException 
   * @throws EftPosCommException 
   * @throws InterruptedException 
   */
  public void run() throws EftPosFactoryException, EftPosCommException,
	  EftPosInvalidDataException, EftPosThreadException, InterruptedException {
}

  public void run2() throws EftPosThreadException,
      EftPosInvalidDataException, EftPosCommException, InterruptedException {

  }

  /**
   * main handles none of the checked exceptions that run declares and declares them again itself.
   */
  public static void main(String[] args) throws EftPosFactoryException,
      EftPosCommException, EftPosInvalidDataException,
      EftPosThreadException, InterruptedException {

	TestEftPos eftPos = new TestEftPos();
    eftPos.run();

  }

}
