/*
 * Extends Spring's TransactionInterceptor so that a method named finish, called on an
 * AlternativeConnection target, also ends the transaction on the connection that the
 * ConnectionChooser supplies. This happens only when the chooser reports the alternative link is
 * on. super.invoke runs the parent's transaction handling first, and the extra commit or rollback
 * follows it. setConnectionChooser must be called before the first invocation.
 */
package hr.taltalix.persistence;

import hr.taltalix.common.model.data.persistence.ConnectionChooser;
import hr.taltalix.pos.model.AlternativeConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class CustomTransactionInterceptor extends TransactionInterceptor implements MethodInterceptor {

  private ConnectionChooser connectionChooser;

  @Override
  public Object invoke(MethodInvocation method) throws Throwable {
    try {
      final Object invoke = super.invoke(method);
      // The name check ignores case, so "Finish" also matches. Calls to any other method get only
      // the parent's handling.
      if (method.getMethod().getName().equalsIgnoreCase("finish")) {
        if (connectionChooser.isAlternativnaVeza() && (method.getThis() instanceof AlternativeConnection)) {
          commitAlternate();
        }
      }
      return invoke;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      if (method.getMethod().getName().equalsIgnoreCase("finish")) {
        if (connectionChooser.isAlternativnaVeza() && (method.getThis() instanceof AlternativeConnection)) {
          rollbackAlternate();
        }
      }
      // The caught throwable is rethrown unchanged after its stack trace is printed.
      throw throwable;
    }
  }


  /**
   * If the commit fails, a connection fetched again from the chooser is rolled back, and a failure
   * there is only printed. The commit failure is then rethrown unchecked. Try-with-resources closes
   * each connection.
   */
  private void commitAlternate() {
    try (Connection connection = connectionChooser.getConnection()) {
      connection.commit();
    } catch (SQLException throwables) {
      try (Connection connection = connectionChooser.getConnection()) {
        connection.rollback();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      throw new RuntimeException(throwables);
    }
  }

  /**
   * If the rollback fails, it is tried once more on a connection fetched again. A second failure
   * is only printed and nothing is thrown, so the exception from invoke stays the one the caller
   * sees.
   */
  private void rollbackAlternate() {
    try (Connection connection = connectionChooser.getConnection()) {
      connection.rollback();
    } catch (SQLException throwables) {
      try (Connection connection = connectionChooser.getConnection()) {
        connection.rollback();
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  public void setConnectionChooser(ConnectionChooser connectionChooser) {
    this.connectionChooser = connectionChooser;
  }
}
