/*
 * Static JDBC helpers that move data between Java objects and database calls by reflecting over
 * fields carrying the StoredFPCall annotation. generateProcedureCall builds an anonymous PL/SQL
 * block with one placeholder per annotated field of a class. createStatement then binds each
 * field's value by its parametarName. fetchData goes the other way: it copies the current row into
 * an object's fields, recursing into innerObject types and into parent classes named by
 * SuperClass. populateListData and getObjectFromKeyValueResultset build a list from rows or one
 * object from key/value rows. Boolean columns are decoded through BOOLEAN_TRUE_MARKS and can be
 * inverted per field.
 */
package hr.taltalix.pos.model;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.common.data.SuperClass;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

/**
 * The private constructor blocks instantiation and outside subclassing; every member is static.
 */
public abstract class OracleUtils {

    private static final Log LOGGER = LogFactory.getLog(OracleUtils.class);

    /**
     * Matched against the upper-cased toString of a value, so "yes" or "Da" count as true, while
     * "N", "0" or any other text is false.
     */
    public static final List<String> BOOLEAN_TRUE_MARKS = Collections.unmodifiableList(Arrays.asList("Y", "YES", "DA", "TRUE", "-1", "1"));

    private OracleUtils() {
    }

    /**
     * A null value is bound with setNull of the same SQL type, so the driver still knows the
     * parameter's type.
     */
    public static void setObjectToCallableStatement(CallableStatement statement, int position, Object value, int type) throws SQLException {
        if (null != value) {
            statement.setObject(position, value, type);
        } else {
            statement.setNull(position, type);
        }
    }

    /**
     * Same null handling as setObjectToCallableStatement, for a PreparedStatement.
     */
    public static void setObjectToPreparedStatement(PreparedStatement statement, int position, Object value, int type) throws SQLException {
        if (null != value) {
            statement.setObject(position, value, type);
        } else {
            statement.setNull(position, type);
        }
    }

    /**
     * Wraps the date's milliseconds in a java.sql.Date bound as Types.DATE; a null date binds SQL
     * NULL.
     */
    public static void setDateToCallableStatement(CallableStatement statement, int position, Date date) throws SQLException {
        setObjectToCallableStatement(statement, position, null != date ? new java.sql.Date(date.getTime()) : null, Types.DATE);
    }

    /**
     * Like setDateToCallableStatement but binds a Timestamp as Types.TIMESTAMP, keeping the time
     * of day.
     */
    public static void setTimestampToCallableStatement(CallableStatement statement, int position, Date date) throws SQLException {
        setObjectToCallableStatement(statement, position, null != date ? new Timestamp(date.getTime()) : null, Types.TIMESTAMP);
    }

    /**
     * Binds parameters by name rather than position, so the order of fields does not matter. Only
     * fields declared on the target's own runtime class are bound; SuperClass parents are not
     * walked here. Returns the same statement for chaining.
     */
    public static CallableStatement createStatement(CallableStatement cs, Object target) throws IllegalAccessException, SQLException {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("CreateStatement: " + target.getClass());

        Class<?> clazz = target.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(StoredFPCall.class)) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Field: " + field.getName());
                // Needed to read private fields; without it, field.get throws
                // IllegalAccessException.
                field.setAccessible(true);
                StoredFPCall anotation = field.getAnnotation(StoredFPCall.class);
                String parametarName = anotation.parametarName();
                Integer type = anotation.targetType();
                // Only Types.DATE values are converted; every other value is passed to setObject
                // unchanged.
                Object value = prepareData(type, field.get(target));
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(String.format("Set Field Value: %s - %s - %s", parametarName, value, type));
                cs.setObject(parametarName, value, type);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(parametarName + " success");
            }
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("CreateStatement: " + target.getClass() + " finished");

        return cs;
    }

    /**
     * Example: with Types.DATE, a java.util.Date of 1000 ms comes back as a java.sql.Date of 1000
     * ms; with Types.TIMESTAMP, the same value is returned as is.
     */
    public static Object prepareData(Integer type, Object data) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("PrepareData: " + type + " - " + data);
        if (type == Types.DATE) {
            return prepareDate(data);
        }

        return data;
    }

    private static Object prepareDate(Object data) {
        if (data == null) return null;
        // A non-null value that is not a java.util.Date throws ClassCastException here.
        Date tempDate = (Date) data;
        return new java.sql.Date(tempDate.getTime());
    }

    /**
     * Reads the row the cursor is on and does not advance it. clazz needs an accessible no-arg
     * constructor; instantiation errors are wrapped in SQLException.
     */
    public static <T> T fetchData(ResultSet resultSet, Class<T> clazz) throws SQLException {
        try {
            T object = clazz.newInstance();
            return fetchData(resultSet, clazz, object);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SQLException(e);
        }
    }

    /**
     * clazz and object are separate so that parent classes' fields can be filled into the same
     * object. Example: for class B annotated with SuperClass(A), B's annotated fields are filled
     * first, then A's, and the same object is returned.
     */
    public static <T, E> E fetchData(ResultSet resultSet, Class<T> clazz, E object) throws SQLException {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("FetchData: " + clazz.getName() + " for object: " + object.getClass().getName());

        try {

            for (Field declaredField : clazz.getDeclaredFields()) {
                if (declaredField.isAnnotationPresent(StoredFPCall.class)) {

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Field: " + declaredField.getName());

                    declaredField.setAccessible(true);
                    StoredFPCall anotation = declaredField.getAnnotation(StoredFPCall.class);

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Anotation: " + anotation.parametarName() + " type: " + declaredField.getType().getName());

                    // Any innerObject other than Object.class makes this field a nested object
                    // built from the same row through the one-argument fetchData.
                    if (!anotation.innerObject().equals(Object.class)) {
                        Object inner = fetchData(resultSet, anotation.innerObject());
                        declaredField.set(object, inner);
                    } else {
                        String parametarName = resolveParameterName(resultSet, anotation);
                        Class<?> type = declaredField.getType();
                        // BLOB targets are copied into a SerialBlob; every other value is read
                        // according to the field's declared Java type.
                        Object val = anotation.targetType() == Types.BLOB ?
                                getBlob(resultSet, parametarName) : getValue(resultSet, parametarName, type, anotation.invertBoolean());
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("SetValue: " + declaredField + " - " + val);
                        declaredField.set(object, val);
                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("SetValue: " + declaredField + " success");
                    }
                }
            }

            // The recursion stops at the first class in the chain that has no SuperClass
            // annotation.
            if (clazz.isAnnotationPresent(SuperClass.class)) {
                return fetchData(resultSet, clazz.getAnnotation(SuperClass.class).superClass(), object);
            }

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("return " + object);

            return object;

        } catch (IllegalAccessException | IOException e) {
            // IOException can only come from reading a blob stream; it is wrapped with the access
            // errors into SQLException.
            throw new SQLException(e);
        }
    }


    /**
     * The column to read: parametarName, or the first alternateParameterNames entry the result set
     * has when it lacks parametarName.
     */
    private static String resolveParameterName(ResultSet resultSet, StoredFPCall anotation) throws SQLException {
        String parametarName = anotation.parametarName();
        if (anotation.alternateParameterNames().length == 0) {
            return parametarName;
        }
        java.sql.ResultSetMetaData metaData = resultSet.getMetaData();
        List<String> columns = new ArrayList<String>();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Labels are used so that column aliases match, and they are upper-cased so that
            // matching ignores case.
            columns.add(metaData.getColumnLabel(i).toUpperCase());
        }
        if (columns.contains(parametarName.toUpperCase())) {
            return parametarName;
        }
        for (String alternate : anotation.alternateParameterNames()) {
            if (columns.contains(alternate.toUpperCase())) {
                return alternate;
            }
        }
        // When no name matches, the method falls back to parametarName even though the result set
        // lacks it.
        return parametarName;
    }

    /**
     * Copies the bytes into an in-memory SerialBlob so the value stays usable after the result set
     * moves on. The driver blob is freed in finally, even if reading fails. A SQL NULL gives null.
     */
    private static SerialBlob getBlob(ResultSet resultSet, String parameterName) throws SQLException, IOException {
        Blob blob = resultSet.getBlob(parameterName);

        if (blob == null) return null;

        try (InputStream in = blob.getBinaryStream()) {
            return new SerialBlob(IOUtils.toByteArray(in));
        } finally {
            blob.free();
        }
    }

    private static Object getValue(ResultSet resultSet, String parameterName, Class<?> type, Boolean invertBoolean) throws SQLException {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("GetValue: " + parameterName);

        // Primitive fields are boxed first so that int and Integer fields take the same branch.
        Class<?> checkingType = type.isPrimitive() ? boxPrimitiveClass(type) : type;
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("CheckingType: " + checkingType.getName());
        if (checkingType.equals(Long.class)) {
            // getLong and getInt return 0 for SQL NULL, so these fields never receive null.
            return resultSet.getLong(parameterName);
        } else if (checkingType.equals(Integer.class)) {
            return resultSet.getInt(parameterName);
        } else if (checkingType.equals(Date.class)) {
            // Uses getTimestamp so that the time of day is kept; a Timestamp is a Date, so it fits
            // a Date field.
            return resultSet.getTimestamp(parameterName);
        } else if (checkingType.equals(Boolean.class)) {
            return getBooleanValue(resultSet.getObject(parameterName), invertBoolean);
        }

        // Any other type gets the driver's own object; Field.set throws IllegalArgumentException
        // if that object does not fit the field.
        return resultSet.getObject(parameterName);
    }

    /**
     * A null column yields invert itself. Example: "da" with invert false gives true, and "N" with
     * invert true also gives true.
     */
    private static Boolean getBooleanValue(Object parametarValue, Boolean invert) {
        if (parametarValue == null) return invert;

        boolean value = BOOLEAN_TRUE_MARKS.contains(parametarValue.toString().toUpperCase());

        return invert != value;
    }

    /**
     * Maps each of the eight value primitives to its wrapper; a non-primitive class throws
     * IllegalArgumentException.
     */
    private static Class<?> boxPrimitiveClass(Class<?> type) {
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        } else if (type == short.class) {
            return Short.class;
        }
        else {
            String string = "class '" + type.getName() + "' is not a primitive";
            throw new IllegalArgumentException(string);
        }
    }

    /**
     * Registers the OUT parameter by name and returns the same statement so calls can be chained.
     */
    public static CallableStatement registerOutParameters(CallableStatement cs, String parameterName, Integer type) throws SQLException {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("RegisterOutParametar: " + parameterName + " - " + type);
        cs.registerOutParameter(parameterName, type);
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("RegisterOutParametar: sucess");
        return cs;
    }

    /**
     * Example: "pkg.proc" with three annotated fields gives "begin pkg.proc(?,?,?); end;", and
     * with none gives "begin pkg.proc(); end;". Only fields declared on clazz itself are counted,
     * not those of SuperClass parents.
     */
    public static <T> String generateProcedureCall(String procedureName, Class<T> clazz) {

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("GenerateProcedureCall " + procedureName + " - " + clazz.getName());

        StringBuilder sb = new StringBuilder("begin ").append(procedureName).append("(");

        ArrayList<String> qMarks = new ArrayList<String>();

        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(StoredFPCall.class)) {
                qMarks.add("?");
            }
        }

        String qMarksString = StringUtils.collectionToCommaDelimitedString(qMarks);

        sb.append(qMarksString).append("); end;");

        String procedureCall = sb.toString();

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("GenerateProcedureCall: " + procedureCall);

        return procedureCall;
    }


    /**
     * Reads every remaining row of the result set into a new object of clazz (see fetchData).
     */
    public static <T> List<T> populateListData(ResultSet resultSet, Class<T> clazz) throws SQLException {
        List<T> list = new ArrayList<T>();
        // Each row gets a fresh object; an empty result set gives an empty list.
        while (resultSet.next()) {
            list.add(fetchData(resultSet, clazz));
        }
        return list;
    }

    /**
     * Builds one object of clazz from key/value rows: each StoredFPCall field takes the value of the
     * row whose key column equals its parametarName (or one of its alternateParameterNames). Fields
     * without a row keep their defaults. Values are converted to the field type.
     */
    public static <T> T getObjectFromKeyValueResultset(ResultSet resultSet, String keyColumn, String valueColumn, Class<T> clazz) throws SQLException {
        Map<String, String> values = new HashMap<String, String>();
        while (resultSet.next()) {
            // Keys are matched exactly and case-sensitively. If a key repeats, the later row's
            // value overwrites the earlier one.
            values.put(resultSet.getString(keyColumn), resultSet.getString(valueColumn));
        }
        try {
            T object = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (!field.isAnnotationPresent(StoredFPCall.class)) {
                    continue;
                }
                StoredFPCall anotation = field.getAnnotation(StoredFPCall.class);
                String key = anotation.parametarName();
                // The first alternate present in the map stops further changes. Example:
                // parametarName "A" with alternates "B" and "C", and only "C" present: "A" is
                // missing so key becomes "B", "B" is missing so key becomes "C", and "C" is used.
                // If none is present, key ends as the last alternate and the field is skipped
                // below.
                for (String alternate : anotation.alternateParameterNames()) {
                    if (!values.containsKey(key)) {
                        key = alternate;
                    }
                }
                if (!values.containsKey(key)) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convertValue(values.get(key), field.getType(), anotation.invertBoolean()));
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("return " + object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Strings pass through unchanged, including null, and Booleans go through the true marks. A
     * null or blank value gives null for wrapper types, while an int or long field gets 0 through
     * the "0" recursion. Long and Integer text is trimmed and parsed, so malformed text throws
     * NumberFormatException. Other types throw IllegalArgumentException.
     */
    private static Object convertValue(String value, Class<?> type, boolean invertBoolean) {
        Class<?> checkingType = type.isPrimitive() ? boxPrimitiveClass(type) : type;
        if (checkingType.equals(String.class)) {
            return value;
        } else if (checkingType.equals(Boolean.class)) {
            return getBooleanValue(value, invertBoolean);
        } else if (value == null || value.trim().isEmpty()) {
            return type.isPrimitive() ? convertValue("0", type, invertBoolean) : null;
        } else if (checkingType.equals(Long.class)) {
            return Long.valueOf(value.trim());
        } else if (checkingType.equals(Integer.class)) {
            return Integer.valueOf(value.trim());
        }
        throw new IllegalArgumentException("Unsupported type '" + type.getName() + "' for value " + value);
    }

}
