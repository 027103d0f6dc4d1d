/*
 * Holds one page of typed result items plus paging counters, a status, a message and free-form
 * user data, and converts that state to and from JSON. setDataFromJSON parses text through
 * JsonParser, makes each item with a BaseFactory and fills it through setDataFromMap. The toJSON
 * family, toODataV4, getSmartGWTJSON and generateDataJSON build their output by hand with a
 * StringBuilder and each item's own toJSON. The keys that toJSON writes under ResultSet are the
 * same keys setDataFromJSON reads back, so the two form a round trip.
 */
package delicacy.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 <ResultSet>
 <Results totalResultsAvailable="1" totalResultsReturned="1" totalPages="1" currentPage="1" pageLines="10">
 <Result>
 <terms><![CDATA[Yahoo!]]></terms>
 <totalResultsAvailable><![CDATA[52453958]]></totalResultsAvailable>
 <totalResultsReturned><![CDATA[10]]></totalResultsReturned>
 <firstResultPosition><![CDATA[1]]></firstResultPosition>
 </Result>
 </Results>
 <errors totalErrorsAvailable="1" totalErrorsReturned="1">
 <TerminologyFormatException><![CDATA[The following term was not found: term5]]></TerminologyFormatException>
 </errors>
 <userData certified="true"></userData>
 </ResultSet>
 */
public class BaseCollection<T extends GenericBase>
{
    private static final Logger MYLOGGER = LogManager.getLogger(BaseCollection.class);

    private int currentPage = 0; // 当前页号
    private int pageLines = 0; // 每页总条数
    private int totalPages = 0; // 所有页数
    private int recordNumber = 0; // 当前记录号
    private int totalLines = 0; // 总记录数

    /**
     * Set from the parsed status entry and copied by cloneCopy; the toJSON methods write their
     * status argument, not this field.
     */
    private int status = 0;
    /**
     * Stamped with the wall-clock time in milliseconds when the instance is created; after that
     * only its accessor pair touches it.
     */
    private long lastQueryTime = System.currentTimeMillis();

    /**
     * Filled from the errors entry when parsing; output methods do not read it and print their
     * errorMessage argument instead.
     */
    private String message;
    /**
     * Items of the current page; null and empty both serialize as an empty array, and the
     * accessors hand over the list reference itself.
     */
    private List<T> data = null;
    /**
     * May hold a Map, a List, a String or any other value that parsing yields; output packs Map
     * and List as JSON and writes anything else as an escaped, quoted string.
     */
    private Object otherData = null;

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(int value)
    {
        currentPage = value;
    }

    public int getRecordNumber()
    {
        return recordNumber;
    }

    public void setRecordNumber(int value)
    {
        recordNumber = value;
    }

    public int getPageLines()
    {
        return pageLines;
    }

    public void setPageLines(int value)
    {
        pageLines = value;
    }

    public int getTotalPages()
    {
        return totalPages;
    }

    public void setTotalPages(int value)
    {
        totalPages = value;
    }

    public int getTotalLines()
    {
        return totalLines;
    }

    public void setTotalLines(int value)
    {
        totalLines = value;
    }

    public List<T> getCollections()
    {
        return data;
    }

    public void setCollections(List<T> value)
    {
        data = value;
    }

    public Object getUserData()
    {
        return otherData;
    }

    /**
     * The three overloads limit callers to Map, List or String, but setDataFromJSON can also store
     * other parsed values directly in the field.
     */
    public void setUserData(Map value)
    {
        otherData = value;
    }

    public void setUserData(List value)
    {
        otherData = value;
    }

    public void setUserData(String val)
    {
        otherData = val;
    }

    /**
     * Reads only the top-level ResultSet object and skips any other top-level key; keys inside it
     * that no case names, such as success or metadata, are ignored. The casts require JsonParser
     * to return Maps for objects and Lists for arrays, otherwise a ClassCastException escapes.
     * Fields whose keys are absent keep their current values.
     */
    public void setDataFromJSON(BaseFactory<T> factory, String json) throws Exception
    {
        Map<String, Object> result = (Map<String, Object>) JsonParser.parse(json);
        for (String kk : result.keySet())
        {
            if (!kk.equals("ResultSet")) continue;
            Map<String, Object> valueSet = (Map<String, Object>) result.get(kk);
            for (String key : valueSet.keySet())
            {
                Object o;
                switch (key)
                {
                    case "Result":
                        // With no factory the Result array is skipped and the existing collection
                        // stays; continue moves on to the next key of ResultSet.
                        if (factory == null) continue;
                        List<T> cols = new ArrayList<>();
                        // Each element must be a Map; one fresh item is made and filled per
                        // element in input order, so an array of three objects yields a three-item
                        // list that replaces the old one.
                        List<Map<String, Object>> objs = (List<Map<String, Object>>) valueSet.get(key);
                        objs.stream().map((bean) ->
                        {
                            T bc = factory.make();
                            bc.setDataFromMap(bean);
                            return bc;
                        }).forEachOrdered((bc) ->
                        {
                            cols.add(bc);
                        });
                        setCollections(cols);
                        break;
                    case "currentPage":
                        o = valueSet.get(key);
                        setCurrentPage(GenericBase.__getInt(o));
                        break;
                    case "recordNumber":
                        o = valueSet.get(key);
                        setRecordNumber(GenericBase.__getInt(o));
                        break;
                    case "pageLines":
                        o = valueSet.get(key);
                        setPageLines(GenericBase.__getInt(o));
                        break;
                    case "totalPages":
                        o = valueSet.get(key);
                        setTotalPages(GenericBase.__getInt(o));
                        break;
                    // The count of all records arrives under totalResultsAvailable, the same key
                    // toJSON writes, and is stored as totalLines.
                    case "totalResultsAvailable":
                        o = valueSet.get(key);
                        setTotalLines(GenericBase.__getInt(o));
                        break;
                    case "status":
                        o = valueSet.get(key);
                        setStatus(GenericBase.__getInt(o));
                        break;
                    // The errors entry becomes the message text through __getString; the status is
                    // left unchanged here.
                    case "errors":
                        o = valueSet.get(key);
                        setMessage(GenericBase.__getString(o));
                        break;
                    case "userData":
                        o = valueSet.get(key);
                        if (o instanceof Map)
                        {
                            setUserData((Map) o);
                        } else if (o instanceof List)
                        {
                            setUserData((List) o);
                        } else
                        {
                            // Values that are neither Map nor List, such as strings or numbers,
                            // are stored as they are, bypassing the typed setters.
                            otherData = o;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Writes only the header: status 0, the success marker and the paging counters; metadata,
     * Result and userData are left out because outData is false.
     */
    public String outTotal()
    {
        return toJSON(0, null, false, false);
    }

    public String toJSON()
    {
        return toJSON(null);
    }

    public String toJSON(boolean outDefault)
    {
        return toJSON(0, null, outDefault);
    }

    /**
     * Null means success with status 0; any message, even an empty one, gives status -1.
     */
    public String toJSON(String errorMessage)
    {
        int status = (errorMessage == null) ? 0 : -1;
        return toJSON(status, errorMessage);
    }

    public String toJSON(int status, String errorMessage)
    {
        return toJSON(status, errorMessage, false);
    }

    /**
     * 生成OData V4格式的JSON输出
     */
    public String toODataV4(String url, String entityName)
    {
        // Builds an object whose @odata.context is url, then /$metadata#, then entityName, e.g.
        // url base and entity Orders give base/$metadata#Orders, followed by a value array of each
        // item's toJSON. Paging counters, status and userData are not included, and an empty or
        // null list gives an empty array.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"@odata.context\":");
        sb.append("\"");
        sb.append(url);
        sb.append("/$metadata#");
        sb.append(entityName);
        sb.append("\",");
        sb.append("\"value\":[");

        if ((data != null) && (!(data.isEmpty())))
        {
            int count = 0;
            for (T dataLine : data)
            {
                // A comma goes only before the second and later items, so n items produce n-1
                // separators.
                if (count > 0)
                    sb.append(",");
                sb.append(dataLine.toJSON());
                count++;
            }
        }
        sb.append("]");// 组结束
        sb.append("}");
        return sb.toString();
    }

    public String toJSON(int status, String errorMessage, boolean outDefault)
    {
        return toJSON(status, errorMessage, outDefault, true);
    }

    /**
     * A non-null errorMessage makes success false and goes into errors; a null one writes errors
     * as success and success as true. The status argument is written as given and is not checked
     * against errorMessage here.
     */
    public String toJSON(int status, String errorMessage, boolean outDefault, boolean outData)
    {
        boolean isSuccess = true;
        if (errorMessage != null)
        {
            // Double quotes are removed before escaping, so a message reading say "x" comes out as
            // say x.
            errorMessage = errorMessage.replaceAll("\"", "");
            isSuccess = false;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\"ResultSet\":{");
        sb.append("\"status\":");
        sb.append(status);
        sb.append(",\"errors\":\"");
        sb.append((!isSuccess) ? GenericBase.escapeString(errorMessage) : "success");
        sb.append("\"");
        sb.append(",\"success\":");
        sb.append(isSuccess ? "true" : "false");

        sb.append(",\"totalPages\":");
        sb.append(totalPages);
        sb.append(",\"totalResultsAvailable\":");
        sb.append(totalLines);
        sb.append(",\"currentPage\":");
        sb.append(currentPage);
        sb.append(",\"recordNumber\":");
        sb.append(recordNumber);
        sb.append(",\"pageLines\":");
        sb.append(pageLines);

        // When outData is false the object closes right after pageLines.
        if (outData)
        {
            sb.append(",\"metadata\":");
            // Only the first item's getMetaData is written for the whole list; with no items an
            // empty object is written.
            if ((data != null) && (!(data.isEmpty())))
                sb.append(data.get(0).getMetaData());
            else
                sb.append("{}");

            sb.append(",\"Result\":[");
            if ((data != null) && (!(data.isEmpty())))
            {
                int count = 0;
                for (T dataLine : data)
                {
                    if (count > 0)
                        sb.append(",");
                    // outDefault true calls the item's toJSON(boolean) overload; false uses its
                    // plain toJSON.
                    if (outDefault)
                    {
                        sb.append(dataLine.toJSON(outDefault));
                    } else
                    {
                        sb.append(dataLine.toJSON());
                    }
                    count++;
                }
            }
            sb.append("]");// 组结束
            // userData is written only inside the data section and only when set, so outTotal
            // never includes it.
            if (otherData != null)
            {
                sb.append(",");
                sb.append("\"userData\":");
                if ((otherData instanceof Map) || (otherData instanceof List))
                {
                    sb.append(JsonParser.pack(otherData));
                } else
                {
                    sb.append('"');
                    sb.append(GenericBase.escapeString(otherData.toString()));
                    sb.append('"');
                }
            }
        }
        sb.append("}}");// 整体结束
        return sb.toString();
    }

    /*
     {response :{
     data:[]
     startRow:0,
     endRow:0,
     totalRows:3,
     status:0
     errors : {}
     }}
     */
    public String getSmartGWTJSON()
    {
        return getSmartGWTJSON(null);
    }

    public String getSmartGWTJSON(String errorMessage)
    {
        // Applies the same status rule as toJSON(String), 0 for null and -1 otherwise, to the
        // response shape below.
        int status = (errorMessage == null) ? 0 : -1;
        return getSmartGWTJSON(status, errorMessage);
    }

    /**
     * startRow and endRow are always written as 0 and totalRows comes from totalLines; without an
     * error, errors holds the text {} as a quoted string. Items use their plain toJSON, and
     * userData follows the same Map or List versus quoted-string rule as toJSON.
     */
    public String getSmartGWTJSON(int status, String errorMessage)
    {
        if (errorMessage != null)
        {
            errorMessage = errorMessage.replaceAll("\"", "");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\"response\":{");
        sb.append("\"status\":");
        sb.append(status);
        sb.append(",\"errors\":\"");
        sb.append((errorMessage != null) ? GenericBase.escapeString(errorMessage) : "{}");
        sb.append("\"");
        sb.append(",\"endRow\":");
        sb.append(0);
        sb.append(",\"startRow\":");
        sb.append(0);
        sb.append(",\"totalRows\":");
        sb.append(totalLines);
        sb.append(",\"data\":[");
        if ((data != null) && (!(data.isEmpty())))
        {
            int count = 0;
            for (T dataLine : data)
            {
                if (count > 0)
                    sb.append(",");
                sb.append(dataLine.toJSON());
                count++;
            }
        }
        sb.append("]");// 组结束
        if (otherData != null)
        {
            sb.append(",");
            sb.append("\"userData\":");
            if ((otherData instanceof Map) || (otherData instanceof List))
            {
                sb.append(JsonParser.pack(otherData));
            } else
            {
                sb.append('"');
                sb.append(GenericBase.escapeString(otherData.toString()));
                sb.append('"');
            }
        }
        sb.append("}}");// 整体结束

        return sb.toString();
    }

    /**
     * Copies the paging counters, message and status onto bc; its item list, user data and
     * lastQueryTime are not touched. The raw parameter type accepts a collection of any element
     * type.
     */
    public void cloneCopy(BaseCollection bc)
    {
        bc.setCurrentPage(getCurrentPage());
        bc.setPageLines(getPageLines());
        bc.setTotalLines(getTotalLines());
        bc.setTotalPages(getTotalPages());
        bc.setMessage(getMessage());
        bc.setRecordNumber(getRecordNumber());
        bc.setStatus(getStatus());
    }

    /**
     * Produces only the item array, e.g. two items give [a,b], and a null or empty list gives [].
     */
    public String generateDataJSON()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        if ((data != null) && (!(data.isEmpty())))
        {
            int count = 0;
            for (T dataLine : data)
            {
                if (count > 0)
                    sb.append(",");
                sb.append(dataLine.toJSON());
                count++;
            }
        }
        sb.append("]");// 组结束
        return sb.toString();
    }

    /**
     * @return the lastQueryTime
     */
    public long getLastQueryTime()
    {
        return lastQueryTime;
    }

    /**
     * @param lastQueryTime the lastQueryTime to set
     */
    public void setLastQueryTime(long lastQueryTime)
    {
        this.lastQueryTime = lastQueryTime;
    }

    /**
     * @return the status
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
}
