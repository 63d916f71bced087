/*
 * Renders the add-driver card as a padded column: a bold title, four single-line outlined text
 * fields, and a right-aligned cancel/add row. Each field shows the current value of its
 * MutableState and is given a setter object built from that same state. The state holders belong
 * to the caller, so their values live outside this composable. The add button's click handler is a
 * submit object that holds onAdd and six of the states, including email and vehicleType, which
 * this card passes along without showing a field for them.
 */
package com.peldatix.admin.presentation.delivery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.peldatix.admin.presentation.theme.PeldatixDarkCharcoal
import com.peldatix.admin.presentation.theme.PeldatixGold

// Content of the card shown by the "add new driver" dialog.
@Composable
internal fun ColumnScope.AddNewDriverDialogCardContent(
    name: MutableState<String>,
    phone: MutableState<String>,
    plate: MutableState<String>,
    zone: MutableState<String>,
    onDismiss: () -> Unit,
    onAdd: (
        String,
        String,
        String,
        String,
        String,
        String,
    ) -> Unit,
    email: MutableState<String>,
    vehicleType: MutableState<String>,
) {
        Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                    text = "➕ إضافة مندوب توصيل جديد",
                    color = PeldatixDarkCharcoal,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
            )

            // Reading name.value here subscribes this composable to that state, so a change to it
            // redraws the field with the new text. The same holds for the other three fields.
            OutlinedTextField(
                    value = name.value,
                    onValueChange = AddNewDriverDialogNameSetter(name),
                    label = { Text("الاسم الكامل") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
            )
            OutlinedTextField(
                    value = phone.value,
                    onValueChange = AddNewDriverDialogPhoneSetter(phone),
                    label = { Text("رقم الهاتف") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
            )
            OutlinedTextField(
                    value = plate.value,
                    onValueChange = AddNewDriverDialogPlateSetter(plate),
                    label = { Text("رقم اللوحة") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
            )
            OutlinedTextField(
                    value = zone.value,
                    onValueChange = AddNewDriverDialogZoneSetter(zone),
                    label = { Text("المنطقة") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
            )

            // Arrangement.End follows layout direction, so under a right-to-left layout the
            // buttons gather on the left edge.
            Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
            ) {
                // onDismiss is passed through unchanged, and this card itself leaves whatever was
                // typed in the state holders.
                TextButton(onClick = onDismiss) { Text("إلغاء") }
                // The states are handed over in the order name, phone, email, vehicleType, plate,
                // zone. That object decides how they map onto onAdd's six String parameters, so a
                // reorder here must match it.
                Button(
                        onClick = AddNewDriverDialogSubmit(onAdd, name, phone, email, vehicleType, plate, zone),
                        // Name and phone are required before a driver can be added.
                        enabled = name.value.isNotBlank() && phone.value.isNotBlank(),
                        colors =
                                ButtonDefaults.buttonColors(
                                        containerColor = PeldatixGold,
                                        contentColor = Color.Black,
                                ),
                ) { Text("إضافة") }
            }
        }
    }
