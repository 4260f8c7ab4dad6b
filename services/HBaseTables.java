import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;

/**
 * Creates the tables named in the arguments, each with the column family info, when they are missing.
 * Run by start.sh: java -cp CONF:LIB HBaseTables.java TABLE...
 */
public class HBaseTables {

    public static void main(String[] args) throws Exception {
        try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
             Admin admin = connection.getAdmin()) {
            for (String name : args) {
                TableName table = TableName.valueOf(name);
                if (!admin.tableExists(table)) {
                    admin.createTable(TableDescriptorBuilder.newBuilder(table)
                            .setColumnFamily(ColumnFamilyDescriptorBuilder.of("info")).build());
                }
                System.out.println("hbase table " + name);
            }
        }
    }
}
