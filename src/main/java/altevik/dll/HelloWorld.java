package altevik.dll;

class HelloWorld {
   static {
       // Runs once when the class loads. If the hello library cannot be found,
       // UnsatisfiedLinkError is thrown before main runs.
       System.loadLibrary("hello");
   }

   // Declare an instance native method displayHelloWorld() which receives no parameter and returns void
   public native void displayHelloWorld();

   // Test Driver
   public static void main(String[] args) {
       // Create a HelloWorld object
       HelloWorld hello = new HelloWorld();

       // Invoke the native method displayHelloWorld()
       hello.displayHelloWorld();
   }
}
