/*
 * Stand-in for the federation server's admin screen: shows an adapter's configuration screen,
 * turns the values an administrator entered (a settings file) into its Configuration and runs its
 * validators as the screen does on save.
 */
package standin.host;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.AdapterConfigurationGuiDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthnAdapterDescriptor;

public class AdminConsole {
    private AdminConsole() {
    }

    /** The adapter's name, attribute contract and admin screen, as text. */
    public static String describe(IdpAuthnAdapterDescriptor descriptor) {
        AdapterConfigurationGuiDescriptor gui = descriptor.getGuiDescriptor();
        StringBuilder text = new StringBuilder("Adapter: ").append(descriptor.getName())
                .append("\nAttribute contract: ").append(descriptor.getAttributeContract())
                .append(descriptor.isSupportsExtendedContract() ? " (extensible)" : "")
                .append("\n").append(gui.getDescription()).append("\n");
        for (TableDescriptor table : gui.getTables()) {
            text.append("Table '").append(table.getName()).append("': ").append(table.getDescription()).append("\n");
            table.getColumns().forEach(column -> describe(text.append("  column "), column, false));
        }
        gui.getFields().forEach(field -> describe(text, field, false));
        gui.getAdvancedFields().forEach(field -> describe(text, field, true));
        return text.toString();
    }

    private static void describe(StringBuilder text, FieldDescriptor field, boolean advanced) {
        text.append(advanced ? "[advanced] " : "").append("'").append(field.getName()).append("'");
        if (field instanceof TextFieldDescriptor && ((TextFieldDescriptor) field).isEncrypted()) {
            text.append(" (encrypted)");
        }
        if (field.getDefaultValue() != null) {
            text.append(" default '").append(field.getDefaultValue()).append("'");
        }
        if (field instanceof AbstractSelectionFieldDescriptor) {
            text.append(" options ").append(((AbstractSelectionFieldDescriptor) field).getOptionValues().stream()
                    .map(option -> option.getName() + "=" + option.getValue()).collect(Collectors.toList()));
        }
        if (field.getDescription() != null) {
            text.append(": ").append(field.getDescription());
        }
        text.append("\n");
    }

    /**
     * Builds a configuration from settings of the form {"fields": {label: value}, "tables": {label:
     * [{column label: value}]}}. A field that the settings leave out takes its default.
     */
    public static Configuration configuration(AdapterConfigurationGuiDescriptor gui, JsonNode settings) {
        Configuration configuration = new Configuration();
        allFields(gui).forEach(field -> configuration.setFieldValue(field.getName(),
                value(settings.path("fields"), field)));
        for (TableDescriptor tableDescriptor : gui.getTables()) {
            Table table = new Table(tableDescriptor.getName());
            for (JsonNode rowSettings : settings.path("tables").path(tableDescriptor.getName())) {
                Row row = new Row();
                tableDescriptor.getColumns().forEach(column -> row.setFieldValue(column.getName(), value(rowSettings, column)));
                table.getRows().add(row);
            }
            configuration.addTable(table);
        }
        return configuration;
    }

    private static String value(JsonNode values, FieldDescriptor field) {
        JsonNode value = values.get(field.getName());
        return value == null || value.isNull() ? field.getDefaultValue() : value.asText();
    }

    /**
     * Runs every validator of the admin screen: each field's, each table cell's, each table's and
     * the screen's own.
     *
     * @return the errors, each naming where it was found; none when the configuration is valid
     */
    public static List<String> validate(AdapterConfigurationGuiDescriptor gui, Configuration configuration) {
        List<String> errors = new ArrayList<>();
        allFields(gui).forEach(field -> field.validate(configuration.getFieldValue(field.getName()))
                .forEach(message -> errors.add("'" + field.getName() + "': " + message)));
        List<ConfigurationValidator> validators = new ArrayList<>();
        for (TableDescriptor table : gui.getTables()) {
            int number = 0;
            for (Row row : configuration.getTable(table.getName()).getRows()) {
                number++;
                for (FieldDescriptor column : table.getColumns()) {
                    for (String message : column.validate(row.getFieldValue(column.getName()))) {
                        errors.add("'" + table.getName() + "' row " + number + " '" + column.getName() + "': " + message);
                    }
                }
            }
            validators.addAll(table.getValidators());
        }
        validators.addAll(gui.getValidators());
        for (ConfigurationValidator validator : validators) {
            try {
                validator.validate(configuration);
            } catch (ValidationException e) {
                errors.addAll(e.getMessages());
            }
        }
        return errors;
    }

    private static Stream<FieldDescriptor> allFields(AdapterConfigurationGuiDescriptor gui) {
        return Stream.concat(gui.getFields().stream(), gui.getAdvancedFields().stream());
    }
}
