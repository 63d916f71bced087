/*
 * Runs the delivery admin screen. It keeps the driver fleet and delivery tasks as JSON lists in
 * private SharedPreferences, and merges them with orders fetched from the backend to build one
 * observable state. Each action reads `_uiState.value`, writes a changed copy and usually persists
 * the list it touched. Order assignment updates local state first, then confirms with the backend
 * and undoes the local change if that call fails. Stats are recomputed only inside
 * `fetchOrdersAndTasks`, which is why the task-changing actions call it at their end.
 */
package com.peldatix.admin.presentation.delivery

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldatix.admin.data.remote.OrderProductApi
import com.peldatix.admin.data.remote.OrderResponse
import com.peldatix.admin.data.remote.UpdateStatusRequest
import com.peldatix.admin.domain.model.DeliveryDriver
import com.peldatix.admin.domain.model.DeliveryFleetStats
import com.peldatix.admin.domain.model.DeliveryTask
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DeliveryManagementViewModel @Inject constructor(
    application: Application,
    private val orderProductApi: OrderProductApi,
    private val gson: Gson
) : AndroidViewModel(application) {

    /**
     * Holds two keys, "saved_drivers" and "saved_tasks". Each holds a Gson-serialized list that
     * survives restarts and is read back on the next load or fetch.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("peldatix_delivery_prefs", Context.MODE_PRIVATE)

    /**
     * Single source of screen state. Every update copies the current value rather than editing
     * fields, so collectors always receive a whole new snapshot.
     */
    private val _uiState = MutableStateFlow(DeliveryUiState())
    val uiState: StateFlow<DeliveryUiState> = _uiState.asStateFlow()

    /**
     * Drivers must be loaded first because the fetch computes totalDrivers and activeOnDuty from
     * the drivers already in state.
     */
    init {
        loadFleetData()
        fetchOrdersAndTasks()
    }

    // ─── Fleet Loading / Saving ───
    private fun loadFleetData() {
        try {
            // A missing or blank entry means this is the first run, so the default fleet below is
            // seeded instead of parsed.
            val json = prefs.getString("saved_drivers", null)
            if (!json.isNullOrBlank()) {
                val type = object : TypeToken<List<DeliveryDriver>>() {}.type
                // Gson returns null for a JSON "null" literal, and the elvis turns that into an
                // empty fleet.
                val saved: List<DeliveryDriver> = gson.fromJson(json, type) ?: emptyList()
                _uiState.value = _uiState.value.copy(drivers = saved)
            } else {
                // Seed a default fleet if nothing is saved yet
                val defaultFleet = listOf(
                    DeliveryDriver(
                        id = 101L,
                        name = "خالد المنصور (كابتن VIP)",
                        phone = "+966500000101",
                        email = "driver101@fleet.example",
                        vehicleType = "LUXURY_CAR",
                        vehiclePlate = "ل و ك 2026",
                        status = "AVAILABLE",
                        currentZone = "الرياض - العليا وحطين",
                        activeOrdersCount = 1,
                        completedDeliveriesToday = 4,
                        rating = 4.98,
                        isOnline = true
                    ),
                    DeliveryDriver(
                        id = 102L,
                        name = "طارق العتيبي (توصيل مجوهرات مؤمن)",
                        phone = "+966500000102",
                        email = "driver102@fleet.example",
                        vehicleType = "SECURED_VAN",
                        vehiclePlate = "م ج و 7788",
                        status = "OUT_FOR_DELIVERY",
                        currentZone = "الرياض - النخيل والدرعية",
                        activeOrdersCount = 2,
                        completedDeliveriesToday = 6,
                        rating = 4.95,
                        isOnline = true
                    ),
                    DeliveryDriver(
                        id = 103L,
                        name = "سالم الزهراني (توصيل فوري سريع)",
                        phone = "+966500000103",
                        email = "driver103@fleet.example",
                        vehicleType = "MOTORBIKE",
                        vehiclePlate = "س ر ع 9090",
                        status = "AVAILABLE",
                        currentZone = "جدة - الكورنيش والروضة",
                        activeOrdersCount = 0,
                        completedDeliveriesToday = 8,
                        rating = 4.90,
                        isOnline = true
                    ),
                    DeliveryDriver(
                        id = 104L,
                        name = "عمر الشمري (أسطول دبي الفاخر)",
                        phone = "+971500000104",
                        email = "driver104@fleet.example",
                        vehicleType = "LUXURY_CAR",
                        vehiclePlate = "DXB - 99881",
                        status = "BUSY",
                        currentZone = "دبي - وسط المدينة ونخلة جميرا",
                        activeOrdersCount = 2,
                        completedDeliveriesToday = 5,
                        rating = 5.0,
                        isOnline = true
                    )
                )
                // Going through saveFleetToPrefs both shows the seeded fleet and persists it, so
                // the next launch takes the parse branch instead of seeding again.
                saveFleetToPrefs(defaultFleet)
            }
        } catch (e: Exception) {
            // A parse or read failure leaves the drivers already in state untouched and only logs.
            Log.e("DeliveryVM", "Error loading fleet", e)
        }
    }

    /**
     * State is set before writing, so the UI shows the new list even if the write throws. apply()
     * commits to the in-memory preferences at once and writes to disk in the background.
     */
    private fun saveFleetToPrefs(list: List<DeliveryDriver>) {
        _uiState.value = _uiState.value.copy(drivers = list)
        try {
            prefs.edit().putString("saved_drivers", gson.toJson(list)).apply()
        } catch (e: Exception) {
            Log.e("DeliveryVM", "Error saving fleet", e)
        }
    }

    // ─── Fetch Orders & Build Deliveries ───
    fun fetchOrdersAndTasks() {
        viewModelScope.launch {
            // Clears any earlier error at the start of each fetch, so a successful refresh removes
            // a stale error banner.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                // Fetch orders from the backend
                val ordersRes = orderProductApi.getOrders(page = 0, size = 500)
                // A non-2xx response fails like a thrown exception: errorMessage is set and what is
                // shown stays.
                val allOrders = if (ordersRes.isSuccessful) {
                    // A successful response with no body or no content counts as zero orders, not
                    // as a failure.
                    ordersRes.body()?.data?.content ?: emptyList()
                } else {
                    // error() throws an IllegalStateException that the catch below turns into
                    // errorMessage. For example, a 500 response shows "Failed loading orders
                    // (500)".
                    error("Failed loading orders (${ordersRes.code()})")
                }

                // Read existing tasks from prefs or seed initial ones
                val tasksJson = prefs.getString("saved_tasks", null)
                // The two seeded tasks are only placed in state here and never written. Until some
                // action calls saveTasksToPrefs, every fetch re-seeds them from this literal.
                val existingTasks: MutableList<DeliveryTask> = if (!tasksJson.isNullOrBlank()) {
                    val type = object : TypeToken<List<DeliveryTask>>() {}.type
                    // A stored JSON "null" yields an empty task list.
                    gson.fromJson(tasksJson, type) ?: mutableListOf()
                } else {
                    mutableListOf(
                        DeliveryTask(
                            id = "TSK-901",
                            orderId = 1L,
                            orderNumber = "LX-88912",
                            customerName = "عبدالرحمن السبيعي",
                            customerPhone = "+966500000901",
                            deliveryAddress = "الرياض، حي النخيل، فيلا 14",
                            driverId = 102L,
                            driverName = "طارق العتيبي",
                            status = "OUT_FOR_DELIVERY",
                            assignedAt = "10:30 AM",
                            estimatedArrival = "11:45 AM",
                            codAmount = 1450.0,
                            isPaid = false,
                            notes = "شحنة ساعات فاخرة - الاتصال المباشر قبل الوصول"
                        ),
                        DeliveryTask(
                            id = "TSK-902",
                            orderId = 2L,
                            orderNumber = "LX-77210",
                            customerName = "سارة آل سعود (VIP)",
                            customerPhone = "+966500000902",
                            deliveryAddress = "الرياض، حي حطين، قصر 4",
                            driverId = 101L,
                            driverName = "خالد المنصور",
                            status = "ASSIGNED",
                            assignedAt = "11:00 AM",
                            estimatedArrival = "12:30 PM",
                            codAmount = 0.0,
                            isPaid = true,
                            notes = "طلب مدفوع إلكترونياً - تسليم مباشر مع التغليف الملكي"
                        )
                    )
                }

                // Filter unassigned orders
                val assignedOrderIds = existingTasks.map { it.orderId }.toSet()
                // Keeps orders that no stored task references and whose status is neither
                // cancelled nor delivered, compared case-insensitively. For example, an order with
                // status "delivered" and one already on TSK-901 (orderId 1) are both dropped.
                val unassignedOrders = allOrders.filter {
                    !assignedOrderIds.contains(it.id) && it.status.uppercase() != "CANCELLED" && it.status.uppercase() != "DELIVERED"
                }

                // Recalculate Stats
                val activeDriversCount = _uiState.value.drivers.count { it.isOnline && it.status != "OFFLINE" }
                // With the seeded tasks, only TSK-901 is OUT_FOR_DELIVERY, so outForDelivery is 1.
                // TSK-902 is ASSIGNED and is counted in neither this figure nor the delivered
                // figures.
                val inTransitCount = existingTasks.count { it.status == "OUT_FOR_DELIVERY" }
                val deliveredToday = existingTasks.count { it.status == "DELIVERED" }
                // Sums the cash-on-delivery amounts of every stored DELIVERED task. Assignment
                // stores 0.0 for paid orders, so only unpaid orders add to this total.
                val codIncoming = existingTasks.filter { it.status == "DELIVERED" }.sumOf { it.codAmount }

                // totalDrivers and activeOnDuty read the drivers already in state. This is why
                // init loads the fleet before starting the first fetch.
                val updatedStats = DeliveryFleetStats(
                    totalDrivers = _uiState.value.drivers.size,
                    activeOnDuty = activeDriversCount,
                    outForDelivery = inTransitCount,
                    completedToday = deliveredToday,
                    totalCodCollectedToday = codIncoming,
                    avgDeliveryMinutes = 38
                )

                // errorMessage stays null from the reset above, so a successful fetch shows data
                // without an error.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    tasks = existingTasks,
                    unassignedOrders = unassignedOrders,
                    stats = updatedStats
                )
            } catch (e: Exception) {
                // isLoading is cleared on failure as well, and the tasks, orders and stats from
                // the last successful fetch remain.
                Log.e("DeliveryVM", "Error fetching delivery data", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.localizedMessage
                )
            }
        }
    }

    // ─── Task & Assignment Operations ───
    fun assignOrderToDriver(order: OrderResponse, driverId: Long, notes: String) {
        // An unknown driver id makes the call a no-op. No task is created and the dialog stays
        // open.
        val driver = _uiState.value.drivers.find { it.id == driverId } ?: return
        val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        // 45 minutes is 2,700,000 ms. An assignment at 14:20 gets an estimated arrival of 15:05,
        // in 24-hour format because of the "HH:mm" pattern.
        val estimatedArrival = SimpleDateFormat("HH:mm", Locale.US).format(Date(System.currentTimeMillis() + 45 * 60 * 1000))

        // The id is "TSK-" plus the last four digits of the current epoch millis. For example,
        // millis ending in 12345 give "TSK-2345".
        val newTask = DeliveryTask(
            id = "TSK-" + System.currentTimeMillis().toString().takeLast(4),
            orderId = order.id,
            orderNumber = order.orderNumber ?: "LX-${order.id}",
            customerName = order.customerName ?: order.customerEmail ?: "عميل VIP",
            customerPhone = "+966 50 123 4567", // Fixed placeholder phone
            deliveryAddress = "الرياض، حي حطين - طريق الملك خالد",
            driverId = driver.id,
            driverName = driver.name,
            status = "OUT_FOR_DELIVERY",
            assignedAt = now,
            estimatedArrival = estimatedArrival,
            codAmount = if (order.paymentStatus?.uppercase() == "PAID") 0.0 else order.totalAmount,
            isPaid = order.paymentStatus?.uppercase() == "PAID",
            notes = notes.ifBlank { "توصيل سريع فاخر" }
        )

        // New tasks go first, so the newest assignment heads the list.
        val updatedTasks = listOf(newTask) + _uiState.value.tasks
        saveTasksToPrefs(updatedTasks)

        // Update driver status
        val updatedDrivers = _uiState.value.drivers.map {
            // The chosen driver goes out for delivery with one more active order. For example, a
            // count of 1 becomes 2.
            if (it.id == driverId) {
                it.copy(
                    status = "OUT_FOR_DELIVERY",
                    activeOrdersCount = it.activeOrdersCount + 1
                )
            } else it
        }
        // Both saves happen before the backend call, so the assignment shows at once, and the
        // refetch below already finds the task in preferences.
        saveFleetToPrefs(updatedDrivers)

        // Sync the order status with the backend. Success is shown once the backend has taken it;
        // if it has not, the task and the driver's count are taken back and an error is shown.
        viewModelScope.launch {
            try {
                val res = orderProductApi.updateOrderStatus(
                    order.id,
                    UpdateStatusRequest(status = "OUT_FOR_DELIVERY", trackingNumber = "LX-TRK-${order.id}")
                )
                // A non-2xx response is turned into an exception so that it takes the same
                // rollback path as a network failure.
                if (!res.isSuccessful) error("HTTP ${res.code()}")
                _uiState.value = _uiState.value.copy(successMessage = "🚀 تم إسناد الطلب #${order.orderNumber ?: order.id} للمندوب ${driver.name} بنجاح!")
            } catch (ex: Exception) {
                Log.w("DeliveryVM", "Could not sync order status to backend", ex)
                // Removes only this task from the current list, keeping any changes made while the
                // request ran. It then restores the driver's status and count from the `driver`
                // snapshot taken before the assignment.
                saveTasksToPrefs(_uiState.value.tasks.filter { it.id != newTask.id })
                saveFleetToPrefs(_uiState.value.drivers.map { if (it.id == driverId) it.copy(status = driver.status, activeOrdersCount = driver.activeOrdersCount) else it })
                _uiState.value = _uiState.value.copy(
                    unassignedOrders = listOf(order) + _uiState.value.unassignedOrders.filter { it.id != order.id },
                    errorMessage = "⚠️ تعذّر إسناد الطلب #${order.orderNumber ?: order.id}: ${ex.message}"
                )
            }
        }

        // The dialog closes as soon as the local change is made, without waiting for the backend
        // result.
        _uiState.value = _uiState.value.copy(
            isAssignOrderDialogOpen = false
        )
        // Runs alongside the sync above. It recomputes stats and drops the newly assigned order
        // from the unassigned list.
        fetchOrdersAndTasks()
    }

    fun updateTaskStatus(taskId: String, newStatus: String) {
        val now = SimpleDateFormat("HH:mm", Locale.US).format(Date())
        // Set inside the map lambda only when the matched task moves to DELIVERED. It stays null
        // for any other status or an unknown taskId.
        var assignedDriverId: Long? = null

        val updatedTasks = _uiState.value.tasks.map { task ->
            if (task.id == taskId) {
                if (newStatus == "DELIVERED") {
                    assignedDriverId = task.driverId
                }
                task.copy(
                    status = newStatus,
                    deliveredAt = if (newStatus == "DELIVERED") now else task.deliveredAt
                )
            } else task
        }
        // The list is saved even when no task matched, and the success message below is still
        // shown.
        saveTasksToPrefs(updatedTasks)

        // If delivered, free up the driver
        if (assignedDriverId != null) {
            val updatedDrivers = _uiState.value.drivers.map {
                if (it.id == assignedDriverId) {
                    // The count never drops below zero. For example, 2 becomes 1 and the driver
                    // stays OUT_FOR_DELIVERY; 1 becomes 0 and the driver becomes AVAILABLE; 0
                    // stays 0 and the driver is AVAILABLE.
                    val newActiveCount = (it.activeOrdersCount - 1).coerceAtLeast(0)
                    it.copy(
                        status = if (newActiveCount == 0) "AVAILABLE" else "OUT_FOR_DELIVERY",
                        activeOrdersCount = newActiveCount,
                        completedDeliveriesToday = it.completedDeliveriesToday + 1
                    )
                } else it
            }
            saveFleetToPrefs(updatedDrivers)
        }

        _uiState.value = _uiState.value.copy(
            successMessage = if (newStatus == "DELIVERED") "👑 تم تأكيد تسليم الشحنة بنجاح!" else "تم تحديث حالة الشحنة إلى $newStatus"
        )
        // Refreshes stats such as outForDelivery and completedToday, which this method does not
        // touch itself.
        fetchOrdersAndTasks()
    }

    fun addNewDriver(
        name: String,
        phone: String,
        email: String,
        vehicleType: String,
        vehiclePlate: String,
        zone: String
    ) {
        // Name and phone are required. If either is blank, nothing happens and the add-driver
        // dialog stays open.
        if (name.isBlank() || phone.isBlank()) return

        val newDriver = DeliveryDriver(
            id = System.currentTimeMillis().toString().takeLast(5).toLong(),
            name = name.trim(),
            phone = phone.trim(),
            email = email.trim(),
            vehicleType = vehicleType,
            vehiclePlate = vehiclePlate.trim().ifBlank { "أ ب ج 1000" },
            status = "AVAILABLE",
            currentZone = zone.trim().ifBlank { "الرياض" },
            activeOrdersCount = 0,
            completedDeliveriesToday = 0,
            rating = 5.0,
            isOnline = true,
            joinedDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        )

        // New drivers go first, and saving puts them into state as well.
        val updatedDrivers = listOf(newDriver) + _uiState.value.drivers
        saveFleetToPrefs(updatedDrivers)

        _uiState.value = _uiState.value.copy(
            isAddDriverDialogOpen = false,
            successMessage = "✨ تم إضافة مندوب التوصيل ${newDriver.name} بنجاح!"
        )
    }

    fun updateDriverStatus(driverId: Long, newStatus: String) {
        val updated = _uiState.value.drivers.map {
            // OFFLINE is the only status that marks a driver as not online. Any other status sets
            // isOnline to true.
            if (it.id == driverId) {
                it.copy(
                    status = newStatus,
                    isOnline = newStatus != "OFFLINE"
                )
            } else it
        }
        // No fetch follows, so activeOnDuty in the stats updates only on the next
        // fetchOrdersAndTasks call.
        saveFleetToPrefs(updated)
    }

    private fun saveTasksToPrefs(list: List<DeliveryTask>) {
        // Mirrors saveFleetToPrefs. State is updated before the write, and a failed write is only
        // logged.
        _uiState.value = _uiState.value.copy(tasks = list)
        try {
            prefs.edit().putString("saved_tasks", gson.toJson(list)).apply()
        } catch (e: Exception) {
            Log.e("DeliveryVM", "Error saving tasks", e)
        }
    }

    // ─── UI State Actions ───
    fun setActiveTab(tabIndex: Int) {
        // This and the following setters only store values or toggle dialog flags. No code in this
        // class reads activeTab, filterZone or searchQuery.
        _uiState.value = _uiState.value.copy(activeTab = tabIndex)
    }

    fun setFilterZone(zone: String) {
        _uiState.value = _uiState.value.copy(filterZone = zone)
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
    }

    fun openAssignOrderDialog() {
        _uiState.value = _uiState.value.copy(isAssignOrderDialogOpen = true)
    }

    fun closeAssignOrderDialog() {
        _uiState.value = _uiState.value.copy(isAssignOrderDialogOpen = false)
    }

    fun openAddDriverDialog() {
        _uiState.value = _uiState.value.copy(isAddDriverDialogOpen = true)
    }

    fun closeAddDriverDialog() {
        _uiState.value = _uiState.value.copy(isAddDriverDialogOpen = false)
    }

    fun clearMessages() {
        // Clears both messages at once, so a pending success and a pending error disappear
        // together.
        _uiState.value = _uiState.value.copy(successMessage = null, errorMessage = null)
    }
}
